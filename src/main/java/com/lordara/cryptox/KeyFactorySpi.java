package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Base of the toolkit's key factories. Every engine method runs the self-test check first and
 * then delegates to the underscored method.
 *
 * @see java.security.KeyFactorySpi
 */
public abstract class KeyFactorySpi extends java.security.KeyFactorySpi {

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return _engineGeneratePrivate(keySpec);
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return _engineGeneratePublic(keySpec);
    }

    @SuppressWarnings("unchecked")
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
            throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return (T) _engineGetKeySpec(key, keySpec);
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        SelfTest.checkKSXRunnable();
        return _engineTranslateKey(key);
    }

    protected abstract PrivateKey _engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException;

    protected abstract PublicKey _engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException;

    protected abstract KeySpec _engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException;

    protected abstract Key _engineTranslateKey(Key key) throws InvalidKeyException;
}
