/*
 * Holds an RSA public key as modulus and exponent and converts it to and from a DER
 * SubjectPublicKeyInfo under the rsaEncryption algorithm. The byte constructor accepts only that
 * algorithm and reports any other decoding failure as InvalidKeyException. getEncoded builds a new
 * encoding on each call.
 */
package com.lordara.provider.crypto.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** An RSA public key (n, e); encoded as an X.509 SubjectPublicKeyInfo (DER via Bouncy Castle). */
public class RSAPublicKeyImpl implements RSAPublicKey {

    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public RSAPublicKeyImpl(byte[] encoded) throws InvalidKeyException {
        try {
            // Malformed input throws inside Bouncy Castle and is reported by the generic catch
            // below.
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(encoded);
            if (!PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm())) {
                throw new InvalidKeyException("not an RSA public key");
            }
            org.bouncycastle.asn1.pkcs.RSAPublicKey key =
                    org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(info.parsePublicKey());
            this.modulus = key.getModulus();
            this.publicExponent = key.getPublicExponent();
        } catch (InvalidKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidKeyException("bad RSA public key encoding: " + e.getMessage());
        }
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded("DER");
        } catch (java.io.IOException e) {
            // getEncoded returns null instead of throwing when DER encoding fails.
            return null;
        }
    }
}
