/*
 * Declares the writing operations an ASN.1 encoder supplies, one per value kind, which types such
 * as AVA and AlgorithmID call in the order of their fields, bracketing each SEQUENCE between an
 * open call and endOf with its handle. Only the whole-array octet string form has a body, passing
 * the full range to the abstract ranged form.
 */
package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * Writes ASN.1 values. Constructed values are opened by the encodeSequence/Set/Explicit
 * methods, which return a handle, and closed by endOf(handle).
 * nextIsImplicit(tag) replaces the tag of the next value written.
 */
public abstract class ASN1Encoder {

    public abstract int encodeSequence();

    /**
     * BEREncoder ignores the flag and opens a SEQUENCE exactly as the no-argument form does.
     */
    public abstract int encodeSequence(boolean defaults);

    public abstract int encodeSequenceOf();

    public abstract int encodeSetOf();

    public abstract int encodeExplicit(int tag);

    public abstract void endOf(int handle);

    public abstract void nextIsImplicit(int tag);

    public abstract void encodeChoice(int tag, int[] allowedTags);

    public abstract void encodeInteger(int value);

    public abstract void encodeInteger(BigInteger value);

    public abstract void encodeBoolean(boolean value);

    public abstract void encodeOctetString(byte[] value, int offset, int length);

    /**
     * A null array fails with NullPointerException at value.length before any subclass code runs.
     */
    public void encodeOctetString(byte[] value) {
        encodeOctetString(value, 0, value.length);
    }

    public abstract void encodeObjectIdentifier(ASN1OID oid);

    public abstract void encodeAny(ASN1Any value);

    public abstract void encodeAny(byte[] encoded);

    public abstract void encodeBitString(ASN1BitString value);

    public abstract void encodeIA5String(String value);

    /**
     * ASN1Exception is unchecked, so this throws clause does not force callers to catch it.
     */
    public abstract void encodeUTF8String(String value) throws ASN1Exception;

    public abstract void encodeNumericString(String value);

    public abstract void encodePrintableString(String value);

    public abstract void encodeT61String(String value);

    public abstract void encodeVisibleString(String value);

    public abstract void encodeBMPString(String value);

    public abstract void encodeUTCTime(Date value);

    public abstract void encodeGeneralizedTime(Date value);
}
