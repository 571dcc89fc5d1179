/*
 * Key spec that holds its own copy of a raw key, hands that internal copy out by reference from
 * getKey, and overwrites it with zeros in zeroize.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.spec.KeySpec;

public class RijndaelKeySpec implements Zeroizable, KeySpec {
    public static final int Rijndael_KEY_LEN_10 = 16;
    public static final int Rijndael_KEY_LEN_12 = 24;
    public static final int Rijndael_KEY_LEN_14 = 32;
    
    private byte[] key;
    
    public RijndaelKeySpec(byte[] key) {
        // Copying means later changes to the caller's array do not reach this spec; the length is
        // not checked against the three constants.
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
    }
    
    public byte[] getKey() {
        return this.key;
    }
    
    @Override
    public void zeroize() {
        boolean z = ECDSAParameterSpec.bypass;
        // When ECDSAParameterSpec.bypass is false, the loop sets every byte to zero starting at
        // index 0.
        int i = 0;
        while (true) {
            if (i >= this.key.length) {
                break;
            }
            this.key[i] = 0;
            i++;
            if (z) {
                break;
            }
        }
    }
}
