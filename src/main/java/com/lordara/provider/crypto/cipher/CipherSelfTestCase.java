/*
 * Runs fixed known-answer vectors through the SEED and ARIA single-block ciphers. Each vector must
 * encrypt to the expected ciphertext, and decrypting that output must give back the plaintext.
 * check throws KSXRuntimeException on the first mismatch or error, so the ARIA vector runs only
 * after SEED passes.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/** Block cipher known-answer tests: SEED (RFC 4269 B.1) and ARIA-128 (RFC 5794 A.1). */
public class CipherSelfTestCase implements SelfTestCase {

    public void selfTest() {
        check(new Seed(), "00000000000000000000000000000000", "000102030405060708090a0b0c0d0e0f",
                "5ebac6e0054e166819aff1cc6d346cdb");
        check(new Aria(), "000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff",
                "d718fbd6ab644c739da95f3be6451778");
    }

    private static void check(BlockCipher cipher, String key, String plain, String expected) {
        try {
            SecretKeySpec k = new SecretKeySpec(Hex.parseHexaString(key), "RAW");
            byte[] in = Hex.parseHexaString(plain);
            byte[] out = new byte[in.length];
            cipher._engineInit(1, k, null);
            cipher.encryptBlock(in, 0, in.length, out, 0);
            if (!Arrays.equals(out, Hex.parseHexaString(expected))) {
                throw new KSXRuntimeException("cipher self test failed (encrypt)");
            }
            // Switches the same cipher object to decryption with the same key; out is decrypted in
            // place and must then equal the original plaintext.
            cipher._engineInit(2, k, null);
            cipher.decryptBlock(out, 0, out.length, out, 0);
            if (!Arrays.equals(out, in)) {
                throw new KSXRuntimeException("cipher self test failed (decrypt)");
            }
        } catch (KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("cipher self test error", e);
        }
    }
}
