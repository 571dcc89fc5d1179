package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The VID class provides constructors to create and operate VID structure.
 */

public class VID implements ASN1Type {
    /**
     * Used by computeHash when hashAlg is null, so a VID whose algorithm was cleared still hashes
     * with SHA-1.
     */
    private static AlgorithmID defaultAlgorithm = AlgorithmID.SHA1;

    private byte[] vidValue;
    /**
     * Starts as an empty AlgorithmID rather than null, so decode can fill it in place.
     */
    private AlgorithmID hashAlg = new AlgorithmID();

    public VID() {
    }

    public VID(AlgorithmID hashAlg) {
        this.hashAlg = hashAlg;
    }

    public VID(String algName) {
        this.hashAlg = new AlgorithmID(algName);
    }

    /**
     * VID Constructor which can be setted using ASN1-encoded value
     *
     * @param asn1Encoded ASN.1 Encoded VID value
     */
    public VID(byte[] asn1Encoded) {
        // The bytes must follow the layout written by encode: the algorithm identifier first, then
        // the value.
        decode(new DERDecoder(asn1Encoded));
    }

    public void set(AlgorithmID hash, HashContent data)
            throws java.security.NoSuchAlgorithmException {
        this.hashAlg = hash;
        // hashAlg is stored first because computeHash reads it to pick the digest.
        computeHash(data);
    }

    public void setHashAlg(AlgorithmID hashAlg) {
        this.hashAlg = hashAlg;
    }

    public void set(String algName, HashContent data)
            throws java.security.NoSuchAlgorithmException {
        this.hashAlg = new AlgorithmID(algName);
        set(hashAlg, data);
    }

    public void setHashAlg(String algName) {
        this.hashAlg = new AlgorithmID(algName);
    }

    /**
     * VID value is computed with the given HashContent.
     *
     * @param input HashContent which is used to compute VID value.
     * @throws NoSuchAlgorithmException if given hash algorithm is not supported.
     */
    private void computeHash(HashContent input)
            throws java.security.NoSuchAlgorithmException {
        if (this.hashAlg == null) {
            this.hashAlg = defaultAlgorithm;
        }

        MessageDigest md = MessageDigest.getInstance(this.hashAlg.getAlgName());
        // The value is a digest of a digest: the encoded content is hashed, then that result is
        // hashed again with the same algorithm. With SHA-1 both rounds give 20 bytes.
        this.vidValue = md.digest(md.digest(input.getEncoded()));
    }

    public byte[] getEncoded() {
        DEREncoder enc = new DEREncoder();
        encode(enc);
        return enc.toByteArray();
    }

    public AlgorithmID getHashAlg() {
        return this.hashAlg;
    }

    /**
     * Returns a copy, so callers cannot change the stored value. It is null until a hash has been
     * computed or decoded.
     */
    public byte[] getVID() throws CloneNotSupportedException {
        if (vidValue != null)
            return (byte[]) vidValue.clone();
        else
            return null;
    }

    public void setVID(HashContent input)
            throws java.security.NoSuchAlgorithmException {
        computeHash(input);
    }

    public void encode(ASN1Encoder encoder) {
        // VID :: SEQUENCE {
        //     hashAlg AlgorithmIdentifier,
        //     vidValue [0] EXPLICIT OCTET STRING
        // }
        int seq = encoder.encodeSequence();
        this.hashAlg.encode(encoder);
        int exp = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
        // vidValue must be set before encoding; a null value throws NullPointerException here.
        encoder.encodeOctetString(this.vidValue, 0, this.vidValue.length);
        encoder.endOf(exp);
        encoder.endOf(seq);
    }

    public void decode(ASN1Decoder decoder) {
        // VID :: SEQUENCE {
        //     hashAlg AlgorithmIdentifier,
        //     vidValue [0] EXPLICIT OCTET STRING
        // }
        int seq = decoder.decodeSequence();
        // Field order must match encode: the algorithm first, then the [0] wrapper around the
        // octet string.
        this.hashAlg.decode(decoder);
        int exp = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
        this.vidValue = decoder.decodeOctetString();
        decoder.endOf(exp);
        decoder.endOf(seq);
    }
}
