package com.lordara.cryptox.spec;

import java.math.BigInteger;

/** Diffie-Hellman prime, base and private value length. */
public class DHParameterSpec extends javax.crypto.spec.DHParameterSpec {
    public DHParameterSpec(BigInteger p, BigInteger g) {
        super(p, g);
    }

    public DHParameterSpec(BigInteger p, BigInteger g, int l) {
        super(p, g, l);
    }
}
