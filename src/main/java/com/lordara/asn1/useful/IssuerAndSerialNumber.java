/*
 * Pairs an issuer Name with a serial number and encodes or decodes them in that order inside one
 * SEQUENCE. Values are set only by decode, which fills the existing Name in place.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.math.BigInteger;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }
 */
public class IssuerAndSerialNumber implements ASN1Type {

    /**
     * Created up front so that decode can fill it without allocating.
     */
    private Name issuer = new Name();
    private BigInteger serialNumber;

    public IssuerAndSerialNumber() {
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int seq = encoder.encodeSequence();
        issuer.encode(encoder);
        encoder.encodeInteger(serialNumber);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        int seq = decoder.decodeSequence();
        issuer.decode(decoder);
        serialNumber = decoder.decodeInteger();
        decoder.endOf(seq);
    }
}
