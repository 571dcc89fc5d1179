/*
 * Checks HMAC-SHA1 and HMAC-SHA256 against fixed expected tags for one key and one message, and
 * throws KSXRuntimeException on a mismatch or on any error.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;

import java.util.Arrays;

/** HMAC known-answer tests (RFC 2202 and RFC 4231, test case 2). */
public class MACSelfTestCase implements SelfTestCase {

    public void selfTest() {
        byte[] key = "Jefe".getBytes();
        byte[] data = "what do ya want for nothing?".getBytes();
        check(new HMAC.SHA1(), key, data, "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79");
        check(new HMAC.SHA256(), key, data,
                "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843");
    }

    private static void check(HMAC mac, byte[] key, byte[] data, String expected) {
        try {
            // The SecretKeySpec returns the four key bytes from getEncoded, and HMAC uses them as
            // the raw key. Null parameters are the only ones HMAC accepts.
            mac._engineInit(new javax.crypto.spec.SecretKeySpec(key, "HMAC"), null);
            mac._engineUpdate(data, 0, data.length);
            if (!Arrays.equals(mac._engineDoFinal(), Hex.parseHexaString(expected))) {
                throw new KSXRuntimeException("HMAC self test failed");
            }
        } catch (KSXRuntimeException e) {
            // Keeps the mismatch message instead of wrapping it as an error.
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("HMAC self test error", e);
        }
    }
}
