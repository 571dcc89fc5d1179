package com.lordara.provider.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.RC5ParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.junit.Test;

/**
 * Added without self tests, as the app adds it, the provider is registered but its engines stay
 * behind the self-test gate: SEED-CBC (as CipherHelper and AppDefence ask for it, already when the
 * padding is set) and SHA256 stop with KSXRuntimeException.
 */
public class SelfTestGateTest {

    @Test
    public void enginesStayClosedWithoutPassedSelfTests() throws Exception {
        // Robolectric tests in this JVM may have installed the provider from their own class loader.
        Security.removeProvider(LordaraProvider.NAME);
        LordaraProvider.addAsProvider(false, false);
        assertNotNull(Security.getProvider(LordaraProvider.NAME));
        assertFalse(SelfTest.isKSXRunnable());

        try {
            Cipher.getInstance("SEED/CBC/PKCS5Padding", LordaraProvider.NAME);
            fail("SEED padding set behind a closed gate");
        } catch (KSXRuntimeException expected) {
        }
        Cipher seed = Cipher.getInstance("SEED/CBC", LordaraProvider.NAME);
        try {
            seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "SEED"),
                    new IvParameterSpec(new byte[16]));
            fail("SEED initialised behind a closed gate");
        } catch (KSXRuntimeException expected) {
        }

        // RC5 asked for its IV after an init with no IV in the spec: none, rather than a crash.
        Cipher rc5 = Cipher.getInstance("RC5", LordaraProvider.NAME);
        try {
            rc5.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "RC5"), new RC5ParameterSpec(16, 12, 32));
            fail("RC5 initialised behind a closed gate");
        } catch (KSXRuntimeException expected) {
        }
        assertNull(rc5.getIV());

        try {
            MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
            fail("SHA256 made behind a closed gate");
        } catch (NoSuchAlgorithmException e) {
            assertTrue(e.getCause() instanceof KSXRuntimeException);
        }
    }
}
