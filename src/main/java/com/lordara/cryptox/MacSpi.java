package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Base of the toolkit's MACs. Every engine method runs the self-test check first and then
 * delegates to the underscored method.
 *
 * @see javax.crypto.MacSpi
 */
public abstract class MacSpi extends javax.crypto.MacSpi {

    protected int engineGetMacLength() {
        SelfTest.checkKSXRunnable();
        return _engineGetMacLength();
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        SelfTest.checkKSXRunnable();
        _engineInit(key, params);
    }

    protected void engineUpdate(byte input) {
        SelfTest.checkKSXRunnable();
        _engineUpdate(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        SelfTest.checkKSXRunnable();
        _engineUpdate(input, offset, len);
    }

    protected byte[] engineDoFinal() {
        SelfTest.checkKSXRunnable();
        return _engineDoFinal();
    }

    protected void engineReset() {
        SelfTest.checkKSXRunnable();
        _engineReset();
    }

    protected abstract int _engineGetMacLength();

    protected abstract void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException, InvalidKeyException;

    protected abstract void _engineUpdate(byte input);

    protected abstract void _engineUpdate(byte[] input, int offset, int len);

    protected abstract byte[] _engineDoFinal();

    protected abstract void _engineReset();
}
