/*
 * Key spec for a 16-byte key: the constructor rejects arrays shorter than SEED_KEY_LEN and copies
 * only their first 16 bytes, getKey returns that internal copy, and zeroize fills it with zeros.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class SeedKeySpec
implements Zeroizable,
KeySpec {
    public static final int SEED_KEY_LEN = 16;
    private static final String invalidKeyMessage;
    private byte[] key;

    public SeedKeySpec(byte[] key)
    throws InvalidKeyException {
        // Longer input is accepted and truncated, e.g. a 20-byte array keeps bytes 0 to 15; a null
        // array throws NullPointerException at this length read.
        if (key.length < 16) {
            throw new InvalidKeyException(invalidKeyMessage);
        }
        this.key = new byte[16];
        System.arraycopy(key, 0, this.key, 0, 16);
    }

    public byte[] getKey() {
        return this.key;
    }

    @Override
    public void zeroize() {
        Arrays.fill(this.key, (byte)0);
    }

    static {
        // XOR-decodes the message; the body runs at least once
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 36 : 47 : 56 : 125 : 82));
            i++;
        } while (length > i);
        invalidKeyMessage = new String(chars).intern();
    }
}
