/*
 * Defines a signature class with no behaviour of its own: its constructor hands two fixed strings,
 * built once in the static initializer, to the RSASignature superclass.
 */
package com.lordara.provider.crypto.rsa;

public class MD5withRSA extends RSASignature {
    public MD5withRSA() {
        super(STRINGS[0], STRINGS[1]);
    }
    
    private static final String[] STRINGS;
    
    static {
        String[] strings = new String[2];
        char[] value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            // Each character is XORed with a key that repeats every five positions, index mod 5
            // choosing the value, and the result is interned.
            value[i] ^= (((i % 5) == 0) ? 0x1c :
                ((i % 5) == 1) ? (int)0x27 :
                ((i % 5) == 2) ? (int)0x79 :
                ((i % 5) == 3) ? (int)0x7b : (int)0x51);
        }
        strings[0] = new String(value).intern();
        value = "".toCharArray();
        for (int i = 0; i < value.length; i++) {
            value[i] ^= (((i % 5) == 0) ? 0x1c :
                ((i % 5) == 1) ? (int)0x27 :
                ((i % 5) == 2) ? (int)0x79 :
                ((i % 5) == 3) ? (int)0x7b : (int)0x51);
        }
        strings[1] = new String(value).intern();
        STRINGS = strings;
    }
}
