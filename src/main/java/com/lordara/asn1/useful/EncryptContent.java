/*
 * Pairs a VID with random bytes held as a bit string and converts the pair to and from a DER
 * sequence in that order; EVID.setEVID builds one and encrypts its encoding.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

public class EncryptContent implements ASN1Type {
    /**
     * Starts as an empty VID so decode has an object to fill; setVID replaces it.
     */
    private VID vid = new VID();
    /**
     * Null until set or decoded, so getRandom needs one of those to happen first.
     */
    private ASN1BitString random;

    public EncryptContent() {
    }

    public EncryptContent(VID vid, byte[] random) {
        this.setVID(vid);
        this.setRandom(random);
    }

    /**
     * Parses the DER bytes straight into the default VID and a new bit string.
     */
    public EncryptContent(byte[] encoded) {
        this.decode(new DERDecoder(encoded));
    }

    @Override
    public void decode(ASN1Decoder decoder) {
        int start = decoder.decodeSequence();
        this.vid.decode(decoder);
        this.random = decoder.decodeBitString();
        decoder.endOf(start);
    }

    @Override
    public void encode(ASN1Encoder encoder) {
        int start = encoder.encodeSequence();
        this.vid.encode(encoder);
        encoder.encodeBitString(this.random);
        encoder.endOf(start);
    }

    public byte[] getEncoded() {
        DEREncoder encoder = new DEREncoder();
        this.encode(encoder);
        return encoder.toByteArray();
    }

    public byte[] getRandom() {
        return this.random.getAsByteArray();
    }

    public VID getVID() {
        return this.vid;
    }

    public void set(VID vid, byte[] random) {
        this.setVID(vid);
        this.setRandom(random);
    }

    /**
     * Wraps the bytes in a new ASN1BitString on each call rather than updating the old one.
     */
    public void setRandom(byte[] random) {
        this.random = new ASN1BitString();
        this.random.setByteArray(random);
    }

    public void setVID(VID vid) {
        this.vid = vid;
    }
}
