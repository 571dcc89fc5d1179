/*
 * Stores a BIT STRING as packed bytes, most significant bit first, plus the number of unused
 * padding bits in the last byte. Boolean arrays are packed into that form and unpacked back, and
 * getAsByteArray zeroes the padding bits in place before returning the array.
 */
package com.lordara.asn1;

import java.io.Serializable;

public class ASN1BitString implements Serializable {
    private byte[] bytes;
    private int unusedBits;
    /**
     * bitMasks[i] selects bit i of a byte, counting from the most significant bit.
     */
    private static final byte[] bitMasks = {(byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
    /**
     * trailingBitMasks[n] keeps the high 8-n bits, so n=3 gives 0xF8, which clears three padding
     * bits.
     */
    private static final byte[] trailingBitMasks = {(byte) 0xFF, (byte) 0xFE, (byte) 0xFC, (byte) 0xF8, (byte) 0xF0, (byte) 0xE0, (byte) 0xC0, (byte) 0x80};

    public ASN1BitString() {
        super();
        this.bytes = null;
        this.unusedBits = 0;
    }

    public void setFromBooleanArray(boolean[] bits) {
        this.setFromBooleanArray(bits, false);
    }

    public ASN1BitString(int unusedBits, byte[] bytes) {
        super();
        this.unusedBits = unusedBits;
        // The array is cloned here, unlike setByteArray, which keeps the caller's array.
        this.bytes = bytes.clone();
    }

    public void setFromBooleanArray(boolean[] bits, boolean trimTrailing) {
        // bits must be non-empty, and when trimming it must hold at least one true value, because
        // otherwise an index drops below zero.
        int length = bits.length;
        // Drop trailing zero bits
        if(trimTrailing) {
            while(!bits[length - 1]) {
                --length;
            }
        }

        // Example: 10 bits gives 1 full byte and a remainder of 2, so unusedBits is 6 and
        // byteCount becomes 2.
        int byteCount = length / 8;
        int remainder = length % 8;
        if(remainder == 0) {
            this.unusedBits = 0;
        }
        else {
            this.unusedBits = 8 - remainder;
        }

        if(this.unusedBits > 0) {
            ++byteCount;
        }

        byte[] result = new byte[byteCount];
        result[byteCount - 1] = 0;
        int bitIndex = 0;
        int byteIndex = 0;
        int maskIndex = 0;
        while(bitIndex < length) {
            if(bits[bitIndex]) {
                result[byteIndex] |= ASN1BitString.bitMasks[maskIndex];
            }
            else {
                result[byteIndex] &= ~ASN1BitString.bitMasks[maskIndex];
            }

            ++bitIndex;
            maskIndex = (maskIndex + 1) % 8;
            // byteIndex follows bitIndex, so it moves to the next byte every eight bits, just as
            // maskIndex wraps back to 0.
            byteIndex = bitIndex / 8;
        }

        this.bytes = result;
    }

    public ASN1BitString(boolean[] bits) {
        super();
        this.setFromBooleanArray(bits);
    }

    public ASN1BitString(boolean[] bits, boolean trimTrailing) {
        super();
        this.setFromBooleanArray(bits, trimTrailing);
    }

    public boolean[] getAsBooleanArray() {
        if(this.bytes == null) {
            return null;
        }

        // Example: 2 bytes with 6 unused bits give 10 booleans.
        int length = this.bytes.length * 8 - this.unusedBits;
        boolean[] result = new boolean[length];
        int bitIndex = 0;
        int byteIndex = 0;
        int maskIndex = 0;
        while(bitIndex < length) {
            result[bitIndex] = (this.bytes[byteIndex] & ASN1BitString.bitMasks[maskIndex]) != 0;
            ++bitIndex;
            maskIndex = (maskIndex + 1) % 8;
            byteIndex = bitIndex / 8;
        }

        return result;
    }

    public byte[] getAsByteArray() {
        if(this.bytes != null && this.unusedBits > 0) {
            // The stored array is changed in place, and unusedBits must be between 0 and 7 to
            // index the mask table.
            this.bytes[this.bytes.length - 1] = ((byte)(this.bytes[this.bytes.length - 1] & ASN1BitString.trailingBitMasks[this.unusedBits]));
        }

        return this.bytes;
    }

    public int getUnusedBits() {
        return this.unusedBits;
    }

    public void setByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The value is not checked against the byte array.
     */
    public void setUnusedBits(int unusedBits) {
        this.unusedBits = unusedBits;
    }
}
