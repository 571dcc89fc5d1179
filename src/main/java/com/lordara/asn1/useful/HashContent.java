package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

/**
 * The input of a VID hash.
 * <pre>
 * HashContent ::= SEQUENCE { idn PrintableString, randomNum BIT STRING }
 * </pre>
 */
public class HashContent extends ASN1Object {

    private String idn;
    private ASN1BitString random;

    /**
     * @param idn the identification number
     * @param random the random number of the certificate holder
     */
    public HashContent(String idn, byte[] random) {
        this.idn = idn;
        this.random = new ASN1BitString(0, random);
    }

    public byte[] getRandom() {
        return random.getAsByteArray();
    }

    public void encode(ASN1Encoder encoder) {
        int seq = encoder.encodeSequence();
        encoder.encodePrintableString(idn);
        encoder.encodeBitString(random);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        int seq = decoder.decodeSequence();
        idn = decoder.decodePrintableString();
        random = decoder.decodeBitString();
        decoder.endOf(seq);
        modified = true;
    }
}
