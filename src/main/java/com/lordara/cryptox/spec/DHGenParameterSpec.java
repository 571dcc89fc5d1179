package com.lordara.cryptox.spec;

/** Prime and exponent sizes for Diffie-Hellman parameter generation. */
public class DHGenParameterSpec extends javax.crypto.spec.DHGenParameterSpec {
    public DHGenParameterSpec(int primeSize, int exponentSize) {
        super(primeSize, exponentSize);
    }
}
