package com.lordara.cryptox.spec;

import java.math.BigInteger;

/** A Diffie-Hellman private value x with its parameters. */
public class DHPrivateKeySpec extends javax.crypto.spec.DHPrivateKeySpec {
    public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) {
        super(x, p, g);
    }
}
