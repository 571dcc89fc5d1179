package com.lordara.cryptox.spec;

/** RC5 version, rounds, word size and IV. */
public class RC5ParameterSpec extends javax.crypto.spec.RC5ParameterSpec {
    public RC5ParameterSpec(int version, int rounds, int wordSize) {
        super(version, rounds, wordSize);
    }

    public RC5ParameterSpec(int version, int rounds, int wordSize, byte[] iv) {
        super(version, rounds, wordSize, iv);
    }
}
