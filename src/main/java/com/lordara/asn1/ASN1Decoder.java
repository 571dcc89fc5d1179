package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * Reads ASN.1 values. Constructed values are opened by the decodeSequence/SetOf/Explicit
 * methods, which return a handle; endOf(handle) tells whether the value is exhausted
 * and closes it when it is. Tags are single identifier octets and are compared
 * without the constructed bit 0x20. nextIsImplicit(tag) replaces the tag expected
 * by the next decode call; nextIsOptional(tag) and nextIsDefault(tag) return true
 * when the next value is absent.
 */
public abstract class ASN1Decoder {

    public abstract int decodeSequence();

    public abstract int decodeSequenceOf();

    public abstract int decodeSetOf();

    public abstract int decodeExplicit(int tag);

    public abstract boolean endOf(int handle);

    public abstract void nextIsImplicit(int tag);

    public abstract boolean nextIsOptional(int tag);

    public abstract boolean nextIsDefault(int tag);

    public abstract int peekNextTag();

    public abstract void skipNextTag();

    public abstract int decodeChoice(int[] tags);

    public abstract BigInteger decodeInteger();

    public abstract int decodeIntegerAsInt();

    public abstract boolean decodeBoolean();

    public abstract byte[] decodeOctetString();

    public abstract ASN1OID decodeObjectIdentifier();

    public abstract ASN1BitString decodeBitString();

    public abstract ASN1Any decodeAny();

    public abstract byte[] decodeAnyAsByteArray();

    public abstract String decodeIA5String();

    public abstract String decodeUTF8String();

    public abstract String decodeNumericString();

    public abstract String decodePrintableString();

    public abstract String decodeT61String();

    public abstract String decodeVisibleString();

    public abstract String decodeBMPString();

    public abstract Date decodeUTCTime();

    public abstract Date decodeGeneralizedTime();
}
