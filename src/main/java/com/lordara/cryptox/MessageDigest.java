package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

/**
 * Base of the toolkit's digests. Every engine method runs the self-test check first and then
 * delegates to the underscored method.
 *
 * @see java.security.MessageDigest
 */
public abstract class MessageDigest extends java.security.MessageDigest {

    protected MessageDigest(String algorithm) {
        super(algorithm);
    }

    protected void engineUpdate(byte input) {
        SelfTest.checkKSXRunnable();
        _engineUpdate(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        SelfTest.checkKSXRunnable();
        _engineUpdate(input, offset, len);
    }

    protected byte[] engineDigest() {
        SelfTest.checkKSXRunnable();
        return _engineDigest();
    }

    protected void engineReset() {
        SelfTest.checkKSXRunnable();
        _engineReset();
    }

    protected int engineGetDigestLength() {
        SelfTest.checkKSXRunnable();
        return _engineGetDigestLength();
    }

    protected abstract void _engineUpdate(byte input);

    protected abstract void _engineUpdate(byte[] input, int offset, int len);

    protected abstract byte[] _engineDigest();

    protected abstract void _engineReset();

    protected abstract int _engineGetDigestLength();
}
