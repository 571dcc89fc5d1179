/*
 * Holds an RSA private key as modulus and private exponent only, and supplies the PKCS #8 parse
 * and encode helpers that RSAPrivateCrtKeyImpl also calls. parse accepts only the rsaEncryption
 * algorithm and turns every decoding failure into InvalidKeyException. encode wraps a PKCS #1
 * structure under that algorithm with a NULL parameter. Because getEncoded writes zeros for the
 * public exponent and CRT fields, its output loads here but is refused by RSAPrivateCrtKeyImpl's
 * byte constructor.
 */
package com.lordara.provider.crypto.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * An RSA private key (n, d) without CRT values; encoded as PKCS #8 with zero CRT fields (DER via
 * Bouncy Castle).
 */
public class RSAPrivateKeyImpl implements RSAPrivateKey {

    private final BigInteger modulus;
    private final BigInteger privateExponent;

    public RSAPrivateKeyImpl(BigInteger modulus, BigInteger privateExponent) {
        this.modulus = modulus;
        this.privateExponent = privateExponent;
    }

    /**
     * Reads only n and d, so an encoding that carries CRT values also loads here and the rest is
     * dropped.
     */
    public RSAPrivateKeyImpl(byte[] encoded) throws InvalidKeyException {
        org.bouncycastle.asn1.pkcs.RSAPrivateKey key = parse(encoded);
        this.modulus = key.getModulus();
        this.privateExponent = key.getPrivateExponent();
    }

    /** The PKCS #1 structure inside a PKCS #8 RSA private key encoding. */
    static org.bouncycastle.asn1.pkcs.RSAPrivateKey parse(byte[] encoded) throws InvalidKeyException {
        try {
            // Malformed input throws inside Bouncy Castle, here or in parsePrivateKey, and the
            // generic catch below reports it as InvalidKeyException.
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
            if (!PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm())) {
                throw new InvalidKeyException("not an RSA private key");
            }
            return org.bouncycastle.asn1.pkcs.RSAPrivateKey.getInstance(info.parsePrivateKey());
        } catch (InvalidKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidKeyException("bad RSA private key encoding: " + e.getMessage());
        }
    }

    static byte[] encode(org.bouncycastle.asn1.pkcs.RSAPrivateKey key) {
        try {
            // The rsaEncryption identifier carries a DER NULL parameter, as PKCS #1 specifies.
            return new PrivateKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    key).getEncoded("DER");
        } catch (java.io.IOException e) {
            // Callers get null rather than an exception; getEncoded in both private key classes
            // passes it straight on.
            return null;
        }
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        BigInteger zero = BigInteger.ZERO;
        // Zeros fill the PKCS #1 slots for the public exponent and the five CRT values this key
        // lacks.
        return encode(new org.bouncycastle.asn1.pkcs.RSAPrivateKey(modulus, zero, privateExponent,
                zero, zero, zero, zero, zero));
    }
}
