package com.lordara.asn1;

/**
 * A value that can write itself to an ASN1Encoder and read itself from an ASN1Decoder.
 */
public interface ASN1Type {

    void encode(ASN1Encoder encoder) throws ASN1Exception;

    void decode(ASN1Decoder decoder) throws ASN1Exception;
}
