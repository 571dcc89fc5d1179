/*
 * Applies the same wrapper pattern to javax.crypto.CipherSpi: each engine method runs
 * SelfTest.checkKSXRunnable, then forwards its arguments to an underscore-named method. Most
 * underscore methods are abstract, but three have defaults here. Unwrapping and wrapping throw
 * UnsupportedOperationException, and key size is derived from the key's encoding. Calls made
 * through javax.crypto.Cipher for init, update and doFinal therefore all pass through the check
 * before reaching the subclass.
 */
package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CipherSpi defines a service provider interface for the Cipher class.
 *
 */
public abstract class CipherSpi extends javax.crypto.CipherSpi {

    public static int flag;

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineSetMode(mode);
    }

    protected AlgorithmParameters engineGetParameters() {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetParameters();
    }

    /**
     * This init overload carries no parameters, so the subclass must set up any IV or parameters
     * itself; the random source is handed over unchanged.
     */
    protected void engineInit(int paramInt, Key paramKey, SecureRandom paramSecureRandom) {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineInit(paramInt, paramKey, paramSecureRandom);
    }

    /**
     * This is the allocating update form: the subclass returns this chunk's output as a new array,
     * whereas the five-argument form below writes into a caller-supplied array and returns a
     * count.
     */
    protected byte[] engineUpdate(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineUpdate(paramArrayOfByte, paramInt1, paramInt2);
    }

    protected void engineInit(int paramInt, Key paramKey, AlgorithmParameterSpec paramAlgorithmParameterSpec, SecureRandom paramSecureRandom) {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineInit(paramInt, paramKey, paramAlgorithmParameterSpec, paramSecureRandom);
    }

    /**
     * ShortBufferException is declared so the subclass can report that out has too little room
     * from outOfs; it passes through without being wrapped.
     */
    protected int engineUpdate(byte[] in, int inOfs, int inLen, byte[] out, int outOfs)
            throws ShortBufferException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineUpdate(in, inOfs, inLen, out, outOfs);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineInit(opmode, key, params, random);
    }

    /**
     * Ends the operation and returns the final output, including what earlier updates left
     * buffered, as a new array built by the subclass.
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineDoFinal(input, inputOffset, inputLen);
    }

    /**
     * The array-writing final step; it returns the number of bytes placed in out from outOfs, with
     * block-size and buffer-room failures coming from the subclass.
     */
    protected int engineDoFinal(byte[] in, int inOfs, int inLen, byte[] out, int outOfs)
            throws IllegalBlockSizeException, ShortBufferException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineDoFinal(in, inOfs, inLen, out, outOfs);
    }

    protected int engineGetBlockSize() {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetBlockSize();
    }

    protected void engineSetPadding(String paramString) throws NoSuchPaddingException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineSetPadding(paramString);
    }

    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetKeySize(key);
    }

    protected byte[] engineGetIV() {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetIV();
    }

    protected int engineGetOutputSize(int paramInt) {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetOutputSize(paramInt);
    }

    /**
     * Runs the check even though the default _engineUnwrap below only throws, so a cipher without
     * wrap support fails with UnsupportedOperationException after the check.
     */
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineUnwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
    }

    protected byte[] engineWrap(Key key) throws InvalidKeyException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineWrap(key);
    }

    /**
     * Each abstract method below receives exactly the arguments of its engine counterpart and
     * defines that operation's behavior.
     */
    protected abstract void _engineSetMode(String mode) throws NoSuchAlgorithmException;

    protected abstract AlgorithmParameters _engineGetParameters();

    protected abstract void _engineInit(int mode, Key key, SecureRandom random);

    protected abstract void _engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random);

    protected abstract void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidAlgorithmParameterException;

    /**
     * Unwrapping is unsupported by default; a subclass must override this for engineUnwrap to
     * succeed.
     */
    protected Key _engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        throw new UnsupportedOperationException();
    }

    protected abstract int _engineUpdate(byte[] paramArrayOfByte, int paramInt1, int paramInt2,
                                byte[] paramArrayOfByte2, int paramInt3) throws ShortBufferException;

    protected abstract byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen);

    protected abstract int _engineDoFinal(byte[] paramArrayOfByte1, int paramInt1, int paramInt2,
                                 byte[] paramArrayOfByte2, int paramInt3) throws IllegalBlockSizeException,
            ShortBufferException;

    protected abstract int _engineGetBlockSize();

    protected abstract byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLength);

    /**
     * Default key size in bits, taken from the length of the key's encoded form rather than from
     * any algorithm rule.
     */
    protected int _engineGetKeySize(Key key) throws InvalidKeyException {
        // A null key is reported as an unsupported operation rather than as an invalid key.
        if (key == null)
            throw new UnsupportedOperationException();

        byte[] encoded = key.getEncoded();
        // A key that offers no encoding cannot be measured, so it is rejected as invalid.
        if (encoded == null)
            throw new InvalidKeyException("Key encoding is not available");
        // Eight bits per encoded byte: a 16-byte encoding gives 128, a 24-byte one gives 192, and
        // an empty encoding gives 0.
        return encoded.length * 8;
    }

    protected abstract void _engineSetPadding(String paramString) throws NoSuchPaddingException;

    protected abstract int _engineGetOutputSize(int paramInt);

    protected abstract byte[] _engineGetIV();

    /**
     * Wrapping is unsupported by default, so engineWrap throws UnsupportedOperationException
     * unless a subclass overrides this.
     */
    protected byte[] _engineWrap(Key key) throws InvalidKeyException {
        throw new UnsupportedOperationException();
    }
}
