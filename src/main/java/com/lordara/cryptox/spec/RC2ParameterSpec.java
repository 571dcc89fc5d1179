package com.lordara.cryptox.spec;

/** RC2 effective key bits and IV. */
public class RC2ParameterSpec extends javax.crypto.spec.RC2ParameterSpec {
    public RC2ParameterSpec(int effectiveKeyBits) {
        super(effectiveKeyBits);
    }

    public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
        super(effectiveKeyBits, iv);
    }
}
