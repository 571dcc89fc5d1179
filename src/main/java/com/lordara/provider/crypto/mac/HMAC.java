/*
 * Adapts Bouncy Castle's HMac to this toolkit's MacSpi. The nested SHA1 and SHA256 classes choose
 * the digest, _engineInit keys the MAC from the key's encoded bytes, and the update and doFinal
 * methods refuse to run until an init has succeeded.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** HMAC (RFC 2104), handed on to Bouncy Castle's HMac over the named digest. */
public class HMAC extends MacSpi {

    private final HMac hmac;
    /**
     * Set only after a successful init and never cleared, not even by _engineReset, which keeps
     * the key.
     */
    private boolean initialized;

    protected HMAC(Digest digest) {
        hmac = new HMac(digest);
    }

    protected int _engineGetMacLength() {
        return hmac.getMacSize();
    }

    protected void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("HMAC takes no parameters");
        }
        // The encoded bytes are used as the HMAC key just as they are. A null key, or one with no
        // encoding, is rejected before the MAC is touched.
        byte[] raw = key == null ? null : key.getEncoded();
        if (raw == null) {
            throw new InvalidKeyException("no key bytes");
        }
        hmac.init(new KeyParameter(raw));
        initialized = true;
    }

    private void checkInit() {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized");
        }
    }

    protected void _engineUpdate(byte input) {
        checkInit();
        hmac.update(input);
    }

    protected void _engineUpdate(byte[] input, int offset, int len) {
        checkInit();
        hmac.update(input, offset, len);
    }

    protected byte[] _engineDoFinal() {
        checkInit();
        // The tag is as long as the digest output: 20 bytes for SHA1 and 32 for SHA256. Bouncy
        // Castle's HMac returns to its keyed starting state after doFinal, so the next message
        // needs no new init.
        byte[] out = new byte[hmac.getMacSize()];
        hmac.doFinal(out, 0);
        return out;
    }

    protected void _engineReset() {
        hmac.reset();
    }

    public static class SHA1 extends HMAC {
        public SHA1() {
            super(new org.bouncycastle.crypto.digests.SHA1Digest());
        }
    }

    public static class SHA256 extends HMAC {
        public SHA256() {
            super(new org.bouncycastle.crypto.digests.SHA256Digest());
        }
    }
}
