/*
 * JDK key pairs made once in setUp are wrapped in Priv and Pub so the provider's DHKeyAgreement
 * accepts them, and each result is checked against SunJCE computing the same secret. The tests
 * cover plain agreement, fixed-length output when the secret starts with a zero byte, and
 * rejection of bad peer keys and of generateSecret without a phase.
 */
package com.lordara.provider.crypto.dh;

import java.security.Security;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.KeyAgreement;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DHParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Diffie-Hellman through the toolkit's DHKeyAgreement, looked up in the provider the way the JCA
 * does. Keys come from the JDK, wrapped in the toolkit's DH key interfaces (the toolkit's own DH
 * key classes do not load: their string tables are blank).
 */
public class DHKeyAgreementTest {

    /**
     * Made once for all tests, in setUp.
     */
    private static KeyPair alice;
    private static KeyPair bob;

    @BeforeClass
    public static void setUp() throws Exception {
        // Robolectric tests in this JVM may have installed the provider from their own class loader.
        Security.removeProvider(LordaraProvider.NAME);
        LordaraProvider.addAsProvider(false, false);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(2048);
        alice = kpg.generateKeyPair();
        // Bob's generator takes Alice's group parameters, so both pairs share p and g, as
        // agreement needs.
        kpg.initialize(((javax.crypto.interfaces.DHPublicKey) alice.getPublic()).getParams());
        bob = kpg.generateKeyPair();
    }

    /**
     * Priv and Pub give no format or encoding, so the provider can get the key only through getX
     * or getY and getParams.
     */
    private static Priv priv(KeyPair kp) {
        javax.crypto.interfaces.DHPrivateKey k = (javax.crypto.interfaces.DHPrivateKey) kp.getPrivate();
        return new Priv(k.getX(), k.getParams());
    }

    private static Pub pub(BigInteger y, DHParameterSpec params) {
        return new Pub(y, params);
    }

    private static Pub pub(KeyPair kp) {
        javax.crypto.interfaces.DHPublicKey k = (javax.crypto.interfaces.DHPublicKey) kp.getPublic();
        return pub(k.getY(), k.getParams());
    }

    @Test
    public void agreesOnTheSameSecretAsTheJdk() throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("DH", LordaraProvider.NAME);
        ka.init(priv(alice));
        ka.doPhase(pub(bob), true);
        byte[] ours = ka.generateSecret();

        // SunJCE computes from Bob's side with Alice's public key, so equal values show both sides
        // agree.
        KeyAgreement jdk = KeyAgreement.getInstance("DH", "SunJCE");
        jdk.init(bob.getPrivate());
        jdk.doPhase(alice.getPublic(), true);
        // The secrets are compared as unsigned integers, so leading zero bytes do not count here;
        // the next test checks the length.
        assertEquals(new BigInteger(1, jdk.generateSecret()), new BigInteger(1, ours));
    }

    @Test
    public void aSecretWithALeadingZeroByteKeepsThePrimeLengthAndOutlivesAShortBuffer() throws Exception {
        DHParameterSpec params = ((javax.crypto.interfaces.DHPublicKey) alice.getPublic()).getParams();
        // Byte length of p, rounded up: a 2048-bit prime gives (2048 + 7) / 8 = 256.
        int length = (params.getP().bitLength() + 7) / 8;
        BigInteger x = BigInteger.valueOf(2);
        // Raises x from 2 until g^x mod p fits in length - 1 bytes. With the peer y set to g, the
        // secret g^x mod p then has a zero top byte.
        while (params.getG().modPow(x, params.getP()).bitLength() > (length - 1) * 8) {
            x = x.add(BigInteger.ONE);
        }
        KeyAgreement ka = KeyAgreement.getInstance("DH", LordaraProvider.NAME);
        ka.init(new Priv(x, params));
        ka.doPhase(pub(params.getG(), params), true);
        try {
            // A buffer one byte short is refused even though the value would fit, because output
            // is padded to the length of p.
            ka.generateSecret(new byte[length - 1], 0);
            fail("a secret shorter than the prime");
        } catch (ShortBufferException expected) {
        }
        // The refused call must leave the agreement usable, since this call generates the same
        // secret.
        byte[] ours = new byte[length];
        assertEquals(length, ka.generateSecret(ours, 0));

        KeyFactory dh = KeyFactory.getInstance("DH");
        KeyAgreement jdk = KeyAgreement.getInstance("DH", "SunJCE");
        // SunJCE gets the same x and y = g, so comparing byte arrays also checks the leading zero.
        jdk.init(dh.generatePrivate(new javax.crypto.spec.DHPrivateKeySpec(x, params.getP(), params.getG())));
        jdk.doPhase(dh.generatePublic(new javax.crypto.spec.DHPublicKeySpec(params.getG(), params.getP(),
                params.getG())), true);
        assertArrayEquals(jdk.generateSecret(), ours);
    }

    @Test
    public void rejectsPeerKeyFromAnotherGroupAndOutOfRangeY() throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("DH", LordaraProvider.NAME);
        ka.init(priv(alice));
        DHParameterSpec params = ((javax.crypto.interfaces.DHPublicKey) alice.getPublic()).getParams();
        // p + 2 with the same g is a different group, so a key from it is rejected whatever its y.
        DHParameterSpec other = new DHParameterSpec(params.getP().add(BigInteger.valueOf(2)), params.getG());
        try {
            ka.doPhase(pub(BigInteger.TEN, other), true);
            fail("different prime accepted");
        } catch (InvalidKeyException expected) {
        }
        try {
            // y = 1 gives the secret 1 for every x, and is refused.
            ka.doPhase(pub(BigInteger.ONE, params), true);
            fail("y = 1 accepted");
        } catch (InvalidKeyException expected) {
        }
        try {
            // Both doPhase calls failed, so no peer key is set and generateSecret throws
            // IllegalStateException.
            ka.generateSecret();
            fail("secret without a peer key");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Holds x and the group parameters; the provider reads them through the toolkit's DH
     * interface.
     */
    private static final class Priv implements com.lordara.cryptox.interfaces.DHPrivateKey {
        private final BigInteger x;
        private final DHParameterSpec params;

        Priv(BigInteger x, DHParameterSpec params) {
            this.x = x;
            this.params = params;
        }

        public BigInteger getX() {
            return x;
        }

        public DHParameterSpec getParams() {
            return params;
        }

        public String getAlgorithm() {
            return "DH";
        }

        public String getFormat() {
            return null;
        }

        public byte[] getEncoded() {
            return null;
        }
    }

    /**
     * Same shape as Priv, holding y; its parameters must match the private key's group for doPhase
     * to accept it.
     */
    private static final class Pub implements com.lordara.cryptox.interfaces.DHPublicKey {
        private final BigInteger y;
        private final DHParameterSpec params;

        Pub(BigInteger y, DHParameterSpec params) {
            this.y = y;
            this.params = params;
        }

        public BigInteger getY() {
            return y;
        }

        public DHParameterSpec getParams() {
            return params;
        }

        public String getAlgorithm() {
            return "DH";
        }

        public String getFormat() {
            return null;
        }

        public byte[] getEncoded() {
            return null;
        }
    }
}
