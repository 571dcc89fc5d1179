package com.lordara.cryptox.spec;

import java.math.BigInteger;

/** A Diffie-Hellman public value y with its parameters. */
public class DHPublicKeySpec extends javax.crypto.spec.DHPublicKeySpec {
    public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g) {
        super(y, p, g);
    }
}
