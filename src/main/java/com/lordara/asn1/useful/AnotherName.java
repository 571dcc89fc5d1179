/*
 * Represents the other-name form of a general name: a type object identifier paired with a value
 * held as ASN1Any. encode and decode mirror each other with the layout SEQUENCE { OID, [0]
 * EXPLICIT value }, and the decoder-based constructor reuses decode. toString prints the OID's
 * name, '=', then the value as a string, or a hex dump of the raw bytes when no string form can be
 * had. Three message strings are built once at class load and shared by toString, constrains and
 * subtreeDepth.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.cryptox.util.Hex;

/**
 * The other-name form of a general name: a type identifier with a value.
 */
public class AnotherName implements GeneralNameInterface {
    /**
     * Built by XOR-ing each char of a literal with the five-entry key, cycled by index; entry 0 is
     * the subtreeDepth message, 1 the toString prefix, 2 the constrains exception message.
     */
    private static final String[] errorMessages;
  
    static {
        errorMessages = new String[3];
        final char key[] = { 31, 57, 21, 28, 66 };

        char[] errMessage0Chars = "".toCharArray();
        int errMessageIndex0 = 0;
        int errMessageLength0 = errMessage0Chars.length;
        if (errMessageLength0 <= 1 || errMessageLength0 > errMessageIndex0) {
            do {
                char ch = errMessage0Chars[errMessageIndex0];
                char keyByte = key[errMessageIndex0 % key.length];
                errMessage0Chars[errMessageIndex0] = (char)(ch ^ keyByte);
                errMessageIndex0++;
            } while (errMessageLength0 > errMessageIndex0);
        }
        errorMessages[0] = new String(errMessage0Chars).intern();

        char[] errMessage1Chars = "".toCharArray();
        int errMessageIndex1 = 0;
        int errMessageLength1 = errMessage1Chars.length;
        if (errMessageLength1 <= 1 || errMessageLength1 > errMessageIndex1) {
            do {
                char ch = errMessage1Chars[errMessageIndex1];
                char keyByte = key[errMessageIndex1 % key.length];
                errMessage1Chars[errMessageIndex1] = (char)(ch ^ keyByte);
                errMessageIndex1++;
            } while (errMessageLength1 > errMessageIndex1);
        }
        errorMessages[1] = new String(errMessage1Chars).intern();

        char[] errMessage2Chars = "".toCharArray();
        int errMessageIndex2 = 0;
        int errMessageLength2 = errMessage2Chars.length;
        if (errMessageLength2 <= 1 || errMessageLength2 > errMessageIndex2) {
            do {
                char ch = errMessage2Chars[errMessageIndex2];
                char keyByte = key[errMessageIndex2 % key.length];
                errMessage2Chars[errMessageIndex2] = (char)(ch ^ keyByte);
                errMessageIndex2++;
            } while (errMessageLength2 > errMessageIndex2);
        }
        errorMessages[2] = new String(errMessage2Chars).intern();
  	}
  	
    /**
     * Starts as an empty ASN1OID so the String constructors can call set on it in place.
     */
    protected ASN1OID typeid = new ASN1OID();
    protected ASN1Any value;

    /**
     * A fresh ASN1Any is needed because setValue writes into the existing value object rather than
     * replacing it.
     */
    public AnotherName() {
        this.value = new ASN1Any();
    }

    public AnotherName(ASN1OID oid, String value) throws ASN1Exception {
        this.value = new ASN1Any();
        this.typeid = oid;
        this.value.setString(value);
    }

    public AnotherName(ASN1OID oid, ASN1Any value) {
        this.value = new ASN1Any();
        this.typeid = oid;
        this.value = value;
    }

    /**
     * Constructs AnotherName with a type OID and a string value.
     *
     */
    public AnotherName(String typeOID, String value) throws ASN1Exception {
        this.value = new ASN1Any();
        // Mutates the ASN1OID created by the field initializer, so no other object is shared.
        this.typeid.set(typeOID);
        this.value.setString(value);
    }

    public AnotherName(String typeOID, ASN1Any value) {
        this.value = new ASN1Any();
        this.typeid.set(typeOID);
        this.value = value;
    }

    /**
     * Builds a new ASN1OID instead of calling set, so an object previously returned by getOID or
     * passed to setOID(ASN1OID) is left unchanged.
     */
    public void setOID(String typeOID) {
        this.typeid = new ASN1OID(typeOID);
    }

    public void setOID(ASN1OID typeOID) {
        this.typeid = typeOID;
    }

    /**
     * Sets AnotherName's value as a string.
     *
     * @param value String value
     */
    public void setValue(String value) throws ASN1Exception {
        // Writes into the held ASN1Any; after a constructor that took an ASN1Any, that caller's
        // object is the one changed.
        this.value.setString(value);
    }

    public void setValue(String value, int tagNumber) throws ASN1Exception {
        this.value.setString(value, tagNumber);
    }

    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean pad) {
        return toString(pad, false);
    }

    public String toString(boolean pad, boolean prefix) {
        StringBuffer sb = new StringBuffer(40);
        sb.append(this.typeid.getName()).append('=');
        String str = null;
        // Any exception leaves str null, which selects the hex-dump branch below.
        try {
            str = this.value.getValueAsString();
        } catch (Exception e) {
        }

        if(str == null) {
            sb.append(Hex.prettyDump(this.value.getValue(), 48, ' '));
        } else {
            sb.append(str);
        }

        String ret = new String(sb);
        if(prefix)
            ret = errorMessages[1] + ret;

        return ret;
    }

    /**
     * In non-strict mode: a name whose getType is not 0 gives -1; an other-name equal to this one
     * gives 0; a different other-name throws UnsupportedOperationException. A type-0 argument is
     * cast to AnotherName, so it must be one.
     */
    public int constrains(GeneralNameInterface name) {
        boolean strictMode = ASN1Object.strictMode;
        int result = -1;
        // 0: the other-name type; a match returns 0
        if ((name != null || strictMode) && (name.getType() == 0 || strictMode)) {
            if (!equals((AnotherName) name) || strictMode) {
                throw new UnsupportedOperationException(errorMessages[2]);
            }
            result = 0;
        }
        return result;
    }

    /**
     * 0 is the type code constrains tests for to recognise another other-name.
     */
    public int getType() {
        return 0;
    }

    /**
     * Not supported for this name form.
     */
    public int subtreeDepth() {
        throw new UnsupportedOperationException(errorMessages[0]);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AnotherName)) return false;
        AnotherName other = (AnotherName) obj;
        // Both parts are compared with their own equals, so two instances match when OID and value
        // compare equal, not only when they are the same objects.
        if (! this.typeid.equals(other.typeid)) return false;
        if (! this.value.equals(other.value)) return false;
        return true;
    }
    
    public ASN1OID getOID() {
        return this.typeid;
    }

    public String getString() {
        try {
            return this.value.getValueAsString();
        } catch(Exception e) {
            return null;
        }
    }

    public byte[] getBytes() {
        return this.value.getValue();
    }

    public void decode(ASN1Decoder dec) {
        // Each tag returned here is passed back to endOf, so the explicit [0] wrapper is closed
        // before the outer sequence; swapping the two endOf calls would close them in the wrong
        // order.
        int tag = dec.decodeSequence();
        this.typeid = dec.decodeObjectIdentifier();
        int tag2 = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
        this.value = dec.decodeAny();
        dec.endOf(tag2);
        dec.endOf(tag);
    }

    public void encode(ASN1Encoder enc) {
        int tag = enc.encodeSequence();
        enc.encodeObjectIdentifier(this.typeid);
        int tag2 = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
        enc.encodeAny(this.value);
        enc.endOf(tag2);
        enc.endOf(tag);
    }

    /**
     * Package-level constructor that fills this object straight from a decoder; decode then
     * replaces both typeid and value.
     */
    AnotherName(ASN1Decoder dec) {
        this.value = new ASN1Any();
        decode(dec);
    }
}
