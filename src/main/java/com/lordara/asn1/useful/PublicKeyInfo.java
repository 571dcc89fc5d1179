package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.BERDecoder;

/**
 * SubjectPublicKeyInfo.
 * <pre>
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *      algorithm         AlgorithmIdentifier,
 *      subjectPublicKey  BIT STRING }
 * </pre>
 */
public class PublicKeyInfo extends ASN1Object {

    private AlgorithmID algorithm = new AlgorithmID();
    private ASN1BitString publicKey;

    public PublicKeyInfo() {
    }

    /**
     * @param encoded the DER encoding of a SubjectPublicKeyInfo
     */
    public PublicKeyInfo(byte[] encoded) {
        decode(new BERDecoder(encoded));
        this.encoded = (byte[]) encoded.clone();
        this.modified = false;
    }

    /** Returns the algorithm OID in dotted form. */
    public String getAlg() {
        return algorithm.getAlg();
    }

    /** Returns the DER encoding of the algorithm parameters, or null. */
    public byte[] getAlgParameter() {
        return algorithm.getParameter();
    }

    /** Returns the contents of the subjectPublicKey BIT STRING. */
    public byte[] getPublicKeyAsByteArray() {
        return publicKey == null ? null : publicKey.getAsByteArray();
    }

    /**
     * @param algorithm algorithm name or OID in dotted form
     */
    public void setAlgName(String algorithm) {
        modified = true;
        this.algorithm.setAlgorithm(algorithm);
    }

    public void setAlgParameter(byte[] parameter) {
        modified = true;
        algorithm.setParameter(parameter);
    }

    /**
     * @param key the subjectPublicKey octets, e.g. the DER encoding of the key
     */
    public void setPublicKey(byte[] key) {
        modified = true;
        publicKey = new ASN1BitString(0, key);
    }

    public void encode(ASN1Encoder encoder) {
        int seq = encoder.encodeSequence();
        algorithm.encode(encoder);
        encoder.encodeBitString(publicKey);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        int seq = decoder.decodeSequence();
        algorithm.decode(decoder);
        publicKey = decoder.decodeBitString();
        decoder.endOf(seq);
    }
}
