/*
 * Carries a KCDSA public value y with the domain parameters p, q and g, stored exactly as passed
 * without checks.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/** A KCDSA public key y with its domain parameters. */
public class KCDSAPublicKeySpec implements KeySpec {
    private final BigInteger y, p, q, g;

    /**
     * Argument order y, p, q, g matches the private spec with its leading x dropped.
     */
    public KCDSAPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
        this.y = y;
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigInteger getY() {
        return y;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getG() {
        return g;
    }
}
