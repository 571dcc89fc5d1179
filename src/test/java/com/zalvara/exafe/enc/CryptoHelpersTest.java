package com.zalvara.exafe.enc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lordara.cryptox.KSXRuntimeException;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.common.crypto.OtpGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CipherHelper and OtpGenerator through the Lordara provider: Base64 runs; SHA-256, SEED and
 * HMAC-SHA256 stop at the toolkit's self-test gate, which its blank strings keep shut.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void base64RunsAndTheToolkitEnginesRefuse() {
        assertEquals("YWJj", CipherHelper.encodeBase64("abc".getBytes()));
        assertEquals("abc", CipherHelper.decodeBase64("YWJj".getBytes()));
        assertEquals("", CipherHelper.hashSha256(context, "abc"));
        try {
            CipherHelper.encryptSeed(context, "00112233445566778899aabbccddeeff", "secret", "UTF-8");
            fail();
        } catch (ExafeException e) {
            assertEquals(1102, e.getErrorCode());
        }
        try {
            OtpGenerator.hotp("3132333435363738393031323334353637383930", "1", "8");
            fail();
        } catch (KSXRuntimeException e) {
            // the HMAC engine is refused
        }
    }

    @Test
    public void blankSessionKeyIsRefusedBeforeTheCipher() {
        try {
            CipherHelper.encryptSeed(context, "", "secret", "UTF-8");
            fail();
        } catch (ExafeException e) {
            assertEquals(1003, e.getErrorCode());
        }
    }
}
