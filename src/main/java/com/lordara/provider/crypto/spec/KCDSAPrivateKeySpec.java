/*
 * Carries a KCDSA private value x together with its public value y and the domain parameters,
 * stored exactly as passed with no check that x and y belong together.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/** A KCDSA private key x with its public value y and domain parameters. */
public class KCDSAPrivateKeySpec implements KeySpec {
    private final BigInteger x, y, p, q, g;

    /**
     * Argument order is x, y, p, q, g: the public spec's order with x added in front.
     */
    public KCDSAPrivateKeySpec(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
        this.x = x;
        this.y = y;
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigInteger getX() {
        return x;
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
