package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Base of the toolkit's secret-key factories, usable both from {@link SecretKeyFactory} and from
 * javax.crypto.SecretKeyFactory. Every engine method runs the self-test check first.
 */
public abstract class SecretKeyFactorySpi extends javax.crypto.SecretKeyFactorySpi {

    protected SecretKey engineGenerateSecretX(KeySpec keySpec) throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return _engineGenerateSecret(keySpec);
    }

    protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return _engineGetKeySpec(key, keySpec);
    }

    protected SecretKey engineTranslateKeyX(javax.crypto.SecretKey key) throws InvalidKeyException {
        SelfTest.checkKSXRunnable();
        return _engineTranslateKey(key);
    }

    protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        return engineGenerateSecretX(keySpec);
    }

    protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key)
            throws InvalidKeyException {
        return engineTranslateKeyX(key);
    }

    protected abstract SecretKey _engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException;

    protected abstract KeySpec _engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec)
            throws InvalidKeySpecException;

    protected abstract SecretKey _engineTranslateKey(javax.crypto.SecretKey key)
            throws InvalidKeyException;
}
