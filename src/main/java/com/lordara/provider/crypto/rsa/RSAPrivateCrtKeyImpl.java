/*
 * Holds an RSA private key with all CRT values, built either from the eight numbers or from a PKCS
 * #8 encoding read by RSAPrivateKeyImpl.parse. getEncoded rebuilds the PKCS #1 structure from the
 * fields and wraps it through RSAPrivateKeyImpl.encode, so both private key classes share one
 * parse and encode path.
 */
package com.lordara.provider.crypto.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

/** An RSA private key with its CRT values; encoded as PKCS #8 (DER via Bouncy Castle). */
public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {

    /**
     * The first constructor stores these as given; only the byte constructor checks anything, and
     * only that p, q and e are nonzero.
     */
    private final BigInteger n, e, d, p, q, dp, dq, qinv;

    public RSAPrivateCrtKeyImpl(BigInteger n, BigInteger e, BigInteger d, BigInteger p,
            BigInteger q, BigInteger dp, BigInteger dq, BigInteger qinv) {
        this.n = n;
        this.e = e;
        this.d = d;
        this.p = p;
        this.q = q;
        this.dp = dp;
        this.dq = dq;
        this.qinv = qinv;
    }

    /** Rejects encodings whose CRT values are absent (zero). */
    public RSAPrivateCrtKeyImpl(byte[] encoded) throws InvalidKeyException {
        org.bouncycastle.asn1.pkcs.RSAPrivateKey k = RSAPrivateKeyImpl.parse(encoded);
        // Zero p, q or e matches what RSAPrivateKeyImpl.getEncoded writes for a key without CRT
        // values, so that encoding is refused here.
        if (k.getPrime1().signum() == 0 || k.getPrime2().signum() == 0
                || k.getPublicExponent().signum() == 0) {
            throw new InvalidKeyException("RSA private key has no CRT values");
        }
        n = k.getModulus();
        e = k.getPublicExponent();
        d = k.getPrivateExponent();
        p = k.getPrime1();
        q = k.getPrime2();
        dp = k.getExponent1();
        dq = k.getExponent2();
        qinv = k.getCoefficient();
    }

    public BigInteger getModulus() {
        return n;
    }

    public BigInteger getPublicExponent() {
        return e;
    }

    public BigInteger getPrivateExponent() {
        return d;
    }

    public BigInteger getPrimeP() {
        return p;
    }

    public BigInteger getPrimeQ() {
        return q;
    }

    public BigInteger getPrimeExponentP() {
        return dp;
    }

    public BigInteger getPrimeExponentQ() {
        return dq;
    }

    public BigInteger getCrtCoefficient() {
        return qinv;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        // Builds a new DER encoding on each call; returns null if RSAPrivateKeyImpl.encode meets
        // an IOException.
        return RSAPrivateKeyImpl.encode(
                new org.bouncycastle.asn1.pkcs.RSAPrivateKey(n, e, d, p, q, dp, dq, qinv));
    }
}
