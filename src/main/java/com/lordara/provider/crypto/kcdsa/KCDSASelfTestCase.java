/*
 * Runs a KCDSA sign-then-verify round trip with SHA-256 and a freshly drawn key, then flips one
 * message bit and checks that the same signature is rejected. Any failure or exception surfaces as
 * KSXRuntimeException.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.provider.crypto.SelfTestCase;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.params.DSAParameters;

/**
 * KCDSA pairwise test: a key made over Bouncy Castle's 2048-bit default DSA domain parameters
 * (a prime-order subgroup, as KCDSA needs) signs a message with SHA-256; the signature must
 * verify, and must not verify for a changed message.
 */
public class KCDSASelfTestCase implements SelfTestCase {

    public void selfTest() {
        try {
            DSAParameters dp = CryptoServicesRegistrar.getSizedProperty(
                    CryptoServicesRegistrar.Property.DSA_DEFAULT_PARAMS, 2048);
            BigInteger p = dp.getP(), q = dp.getQ(), g = dp.getG();
            BigInteger x;
            // Rejection sampling: draws of q's bit length that are 0 or at least q are drawn
            // again, so x ends in [1, q-1] and has the inverse mod q that y needs.
            do {
                x = new BigInteger(q.bitLength(), new SecureRandom());
            } while (x.signum() == 0 || x.compareTo(q) >= 0);
            BigInteger y = g.modPow(x.modInverse(q), p);
            byte[] message = "KCDSA pairwise test".getBytes();

            KCDSA signer = new KCDSA("SHA256");
            signer._engineInitSign(new KCDSAPrivateKeyImpl(x, y, p, q, g));
            signer._engineUpdate(message, 0, message.length);
            byte[] signature = signer._engineSign();

            KCDSA verifier = new KCDSA("SHA256");
            verifier._engineInitVerify(new KCDSAPublicKeyImpl(y, p, q, g));
            verifier._engineUpdate(message, 0, message.length);
            if (!verifier._engineVerify(signature)) {
                throw new KSXRuntimeException("KCDSA self test failed (verify)");
            }
            // No new init is needed, because KCDSA's verify feeds Z back into the digest in its
            // finally block, so this second update starts a fresh H = h(Z || M). Flipping bit 0
            // turns the first byte 'K' into 'J'.
            message[0] ^= 1;
            verifier._engineUpdate(message, 0, message.length);
            if (verifier._engineVerify(signature)) {
                throw new KSXRuntimeException("KCDSA self test failed (changed message verified)");
            }
        } catch (KSXRuntimeException e) {
            // The test's own failures pass through unchanged; other exceptions, such as a
            // SignatureException from the engine, are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("KCDSA self test error", e);
        }
    }
}
