/*
 * Secret key wrapper around raw password bytes, usable through both the lordara and javax.crypto
 * SecretKey interfaces and serializable through Externalizable. The constructor and getEncoded
 * clone the array, so callers never share the internal buffer; algorithm and format names come
 * from the static string table.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.SecretKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PBEKey
implements SecretKey,
javax.crypto.SecretKey,
Externalizable {
    private byte[] key;
    private static final String[] strings;

    /**
     * Externalizable requires a public no-argument constructor; the key stays null until
     * readExternal fills it.
     */
    public PBEKey() {
    }

    public PBEKey(byte[] key) {
        this.key = (byte[])key.clone();
    }

    @Override
    public String getAlgorithm() {
        return strings[0];
    }

    @Override
    public byte[] getEncoded() {
        return (byte[])this.key.clone();
    }

    @Override
    public String getFormat() {
        return strings[1];
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException {
        // The length prefix is one unsigned byte (0 to 255) as written by writeExternal; at end of
        // stream read returns -1, and the array allocation then throws NegativeArraySizeException.
        int n = input.read();
        this.key = new byte[n];
        input.readFully(this.key, 0, n);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Only the low 8 bits of the length are written, e.g. a 200-byte key writes 0xC8, which
        // readExternal reads back as 200.
        out.write((byte)this.key.length);
        out.write(this.key);
    }

    static {
        // XOR-decodes the strings; each body runs at least once
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 && mod != 2 ? mod != 3 ? 21 : 29 : 67 : 92));
            i++;
        } while (length > i);
        decoded[0] = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        i = 0;
        do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 && mod != 2 ? mod != 3 ? 21 : 29 : 67 : 92));
            i++;
        } while (length > i);
        decoded[1] = new String(chars).intern();
        strings = decoded;
    }
}
