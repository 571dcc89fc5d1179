package com.lordara.cryptox.spec;

/** A password, optionally with salt, iteration count and key length. */
public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {
    public PBEKeySpec(char[] password) {
        super(password);
    }

    public PBEKeySpec(char[] password, byte[] salt, int iterationCount) {
        super(password, salt, iterationCount);
    }

    public PBEKeySpec(char[] password, byte[] salt, int iterationCount, int keyLength) {
        super(password, salt, iterationCount, keyLength);
    }
}
