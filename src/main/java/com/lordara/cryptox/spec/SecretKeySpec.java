package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

/** Raw secret key bytes with an algorithm name; also usable as the key itself. */
public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {
    public SecretKeySpec(byte[] key, String algorithm) {
        super(key, algorithm);
    }

    public SecretKeySpec(byte[] key, int offset, int len, String algorithm) {
        super(key, offset, len, algorithm);
    }
}
