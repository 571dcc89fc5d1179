package com.zalvara.exafe.enc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.common.crypto.OtpGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CipherHelper and OtpGenerator through the Lordara provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sha256AndHotpGiveReferenceValues() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CipherHelper.hashSha256(context, "abc"));
        // RFC 6238 appendix B, HMAC-SHA256, T = 59 s (counter 1).
        assertEquals("46119246", OtpGenerator.hotp(
                "3132333435363738393031323334353637383930313233343536373839303132", "1", "8"));
    }

    @Test
    public void seedRoundTripAndMissingKey() throws Exception {
        String key = "00112233445566778899aabbccddeeff";
        String cipherHex = CipherHelper.encryptSeed(context, key, "secret text", "UTF-8");
        assertEquals("secret text", CipherHelper.decryptSeed(context, key, cipherHex, "UTF-8"));
        try {
            CipherHelper.encryptSeed(context, "", "secret text", "UTF-8");
            fail();
        } catch (ExafeException e) {
            assertEquals(1003, e.getErrorCode());
        }
    }
}
