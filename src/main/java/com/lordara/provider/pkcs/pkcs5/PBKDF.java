/*
 * Abstract base for password-based key derivation: subclasses fill password, salt, derived key
 * length and iteration count through the protected setters, then implement process to produce the
 * key. The public static bypass flag is shared state that subclasses and PBES2Data read.
 */
package com.lordara.provider.pkcs.pkcs5;

import java.security.InvalidParameterException;

public abstract class PBKDF {
    protected byte[] password;
    protected byte[] salt;
    protected int dkLen;
    protected int iterationCount;
    private static final String[] messages;
    public static boolean bypass;

    public abstract byte[] process();

    protected void setDerivedKeyLength(int dkLen) {
        this.dkLen = dkLen;
        // The field is assigned before the check, so a rejected value stays stored when the
        // exception propagates; zero is allowed and negative lengths are refused.
        if (dkLen < 0) {
            throw new InvalidParameterException(messages[1]);
        }
    }

    protected void setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
        // The iteration count must be at least 1.
        if (iterationCount <= 0) {
            throw new InvalidParameterException(messages[0]);
        }
    }

    protected void setPassword(PBEKey kd) {
        // Stores the clone returned by getEncoded, so subclasses may clear this array without
        // touching the key.
        this.password = kd.getEncoded();
    }

    protected void setSalt(byte[] salt) {
        this.salt = salt;
    }

    static {
        // XOR-decodes the messages; each body runs at least once
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 120 : 17 : 92 : 110 : 43));
            i++;
        } while (length > i);
        decoded[0] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        i = 0;
        do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 120 : 17 : 92 : 110 : 43));
            i++;
        } while (length > i);
        decoded[1] = new String(chars).intern();
        messages = decoded;
    }
}
