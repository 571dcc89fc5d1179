package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

/**
 * AlgorithmIdentifier.
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *      algorithm   OBJECT IDENTIFIER,
 *      parameters  ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 * The parameters are held as their DER encoding.
 */
public class AlgorithmID implements ASN1Type, Cloneable {

    /** SHA-1 (1.3.14.3.2.26). Shared instance, do not modify. */
    public static final AlgorithmID SHA1 = new AlgorithmID("1.3.14.3.2.26");

    /** HMAC with SHA-1 (1.2.840.113549.2.7). Shared instance, do not modify. */
    public static final AlgorithmID HMACWithSHA1 = new AlgorithmID("1.2.840.113549.2.7");

    private ASN1OID algorithm = new ASN1OID();
    private byte[] parameter;

    public AlgorithmID() {
    }

    /**
     * @param algorithm algorithm name or OID in dotted form
     */
    public AlgorithmID(String algorithm) {
        this.algorithm.set(algorithm);
    }

    /**
     * @param algorithm algorithm name or OID in dotted form
     * @param parameter DER encoding of the parameters, or null
     */
    public AlgorithmID(String algorithm, byte[] parameter) {
        this(algorithm);
        this.parameter = parameter;
    }

    /** Returns the algorithm OID in dotted form. */
    public String getAlg() {
        return algorithm.get();
    }

    /** Returns the dictionary name of the algorithm, or the dotted OID. */
    public String getAlgName() {
        return algorithm.getName();
    }

    /** Returns the DER encoding of the parameters, or null. */
    public byte[] getParameter() {
        return parameter;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm.set(algorithm);
    }

    public void setParameter(byte[] parameter) {
        this.parameter = parameter;
    }

    public Object clone() {
        AlgorithmID copy = new AlgorithmID();
        copy.algorithm = (ASN1OID) algorithm.clone();
        copy.parameter = parameter == null ? null : (byte[]) parameter.clone();
        return copy;
    }

    public void encode(ASN1Encoder encoder) {
        int seq = encoder.encodeSequence();
        encoder.encodeObjectIdentifier(algorithm);
        if (parameter != null)
            encoder.encodeAny(parameter);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        int seq = decoder.decodeSequence();
        algorithm = decoder.decodeObjectIdentifier();
        parameter = decoder.endOf(seq) ? null : decoder.decodeAnyAsByteArray();
        decoder.endOf(seq);
    }
}
