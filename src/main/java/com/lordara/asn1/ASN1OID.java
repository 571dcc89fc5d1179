/*
 * Represents an object identifier as a dotted decimal string. set takes either dotted digits or a
 * name resolved through OIDDictionary. encode and decode convert between that string and the BER
 * content bytes: the first two arcs share one byte, and later arcs are written in base 128 using
 * at most four bytes each. Equality and hashing use the dotted string, while toString prefers the
 * dictionary name.
 */
package com.lordara.asn1;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ASN1OID implements Cloneable, Serializable {
    private String oidString;
    private static int base128Squared = ((int)Math.pow(128.0, 2.0));
    private static int base128Cubed = ((int)Math.pow(128.0, 3.0));
    /**
     * The weights are 128^0 to 128^3, so one arc spans at most four base-128 digits, which means
     * values below 2^28.
     */
    private static int[] base128Weights = {1, 0x80, ASN1OID.base128Squared, ASN1OID.base128Cubed};

    public ASN1OID() {
        super();
        this.oidString = null;
    }

    public void set(ASN1OID oid) {
        this.oidString = new String(oid.get());
    }

    public ASN1OID(String value) {
        super();
        this.set(value);
    }

    public void set(String value) {
        if(ASN1OID.isOID(value)) {
            this.oidString = new String(value);
        }
        else {
            // Input that is not dotted digits is treated as a name to look up.
            this.oidString = OIDDictionary.getOIDbyName(value);
        }
    }

    /**
     * Accepts groups of digits separated by single dots, so "1..2" and ".1" fail while "1.2."
     * passes, because the final state is not checked.
     */
    public static boolean isOID(String value) {
        // 0: a digit is expected, 1: inside a number
        int state = 0;
        for(int index = 0; index < value.length(); ++index) {
            char current = value.charAt(index);
            if(state == 0) {
                if(current < '0' || current > '9') {
                    return false;
                }

                ++state;
            }
            else if(state == 1) {
                if(current == '.') {
                    --state;
                }
                else if(current < '0' || current > '9') {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public Object clone() {
        ASN1OID copy = new ASN1OID();
        // The copy is made through set, so the string is checked again for dotted-digit form.
        copy.set(this.oidString);
        return copy;
    }

    public void decode(byte[] encoded) {
        if(encoded.length == 0) {
            throw new IllegalArgumentException("Empty OID encoding");
        }

        Vector components = new Vector();
        // The first byte holds X*40+Y, so 0x2A (42) gives arcs 1 and 2.
        int first = encoded[0] / 40;
        components.addElement(new Integer(first));
        int second = encoded[0] % 40;
        components.addElement(new Integer(second));
        int offset = 1;
        while(offset < encoded.length) {
            int componentLength;
            // A set high bit means more bytes follow. Counting continues until a byte with the
            // high bit clear, which ends the arc.
            if((encoded[offset] & 128) != 0) {
                int count = 1;
                while(offset + count < encoded.length && (encoded[offset + count] & 128) != 0) {
                    ++count;
                }

                if(offset + count >= encoded.length) {
                    throw new IllegalArgumentException("Truncated OID component");
                }

                componentLength = count + 1;
                // Arcs longer than four bytes are rejected, since the weight table covers only
                // four base-128 digits.
                if(componentLength > ASN1OID.base128Weights.length) {
                    throw new IllegalArgumentException("OID component too long");
                }
            }
            else {
                componentLength = 1;
            }

            int component = 0;
            for(int index = 0; index < componentLength; ++index) {
                // Each byte's low seven bits are multiplied by their weight, so bytes 0x86 0x48
                // give 6*128 + 72 = 840.
                component += ASN1OID.base128Weights[componentLength - index - 1] * (encoded[offset + index] & 127);
            }

            components.addElement(new Integer(component));
            offset += componentLength;
        }

        // The arcs are joined with dots, for example "1.2.840".
        this.oidString = new String(components.elementAt(0).toString());
        for(int index = 1; index < components.size(); ++index) {
            this.oidString = this.oidString.concat(".");
            this.oidString = this.oidString.concat(components.elementAt(index).toString());
        }
    }

    public byte[] encode() {
        Vector components = new Vector();
        Vector parts = new Vector();
        if(this.oidString == null) {
            return null;
        }

        StringTokenizer tokenizer = new StringTokenizer(this.oidString, ".", false);
        while(tokenizer.hasMoreElements()) {
            components.addElement(tokenizer.nextElement());
        }

        // The first two components share one byte
        byte[] firstByte = {0};
        // The inverse of decode: "1.2" becomes 1*40+2 = 42 in a single byte.
        firstByte[0] = (byte)((byte)(Integer.parseInt((String)components.elementAt(0)) * 40)
                + (byte)Integer.parseInt((String)components.elementAt(1)));
        parts.addElement(firstByte);
        int componentIndex = 2;
        int totalLength = 1;
        while(componentIndex < components.size()) {
            int value = Integer.parseInt((String)components.elementAt(componentIndex));
            int byteCount;
            // The byte count is set by the largest weight that fits in the value, so 840 is at
            // least 128 but below 16384 and needs 2 bytes.
            if(value / ASN1OID.base128Weights[3] > 0) {
                byteCount = 4;
            }
            else if(value / ASN1OID.base128Weights[2] > 0) {
                byteCount = 3;
            }
            else if(value / ASN1OID.base128Weights[1] > 0) {
                byteCount = 2;
            }
            else {
                byteCount = 1;
            }

            byte[] part = new byte[byteCount];
            int index = 0;
            while(index < byteCount) {
                int weight = ASN1OID.base128Weights[byteCount - index - 1];
                // Each byte takes the quotient for its weight, and the rest carries on to the next
                // weight. Every byte but the last gets the 0x80 continuation bit, so 840 becomes
                // 0x86 0x48.
                byte digit = (byte)(value / weight);
                part[index] = digit;
                value -= weight * digit;
                if(index < byteCount - 1) {
                    part[index] = ((byte)(digit | 128));
                }

                ++index;
            }

            parts.addElement(part);
            totalLength += byteCount;
            ++componentIndex;
        }

        byte[] result = new byte[totalLength];
        int partIndex = 0;
        int offset = 0;
        while(partIndex < parts.size()) {
            byte[] part = (byte[])parts.elementAt(partIndex);
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
            ++partIndex;
        }

        return result;
    }

    @Override
    public boolean equals(Object other) {
        // An unset OID is never equal to anything, not even another unset OID.
        if(this.oidString == null) {
            return false;
        }

        if((other instanceof ASN1OID)) {
            // Another OID is compared by its dotted string, so a plain String with the same digits
            // is equal too.
            other = ((ASN1OID)other).get();
        }

        if((other instanceof String)) {
            return this.oidString.equals((String)other);
        }

        return false;
    }

    public String get() {
        return this.oidString;
    }

    public int getCategory() {
        return OIDDictionary.getCategorybyOID(this.oidString);
    }

    public String getName() {
        String name = OIDDictionary.getNamebyOID(this.oidString);
        // Falls back to the dotted string when the dictionary has no name for it.
        return name != null ? name : this.oidString;
    }

    @Override
    public int hashCode() {
        // Requires the OID to be set, since it hashes the stored string.
        return this.oidString.hashCode();
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
