package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * @see     java.security.Signature
 */
public abstract class Signature extends java.security.Signature {
	
	protected void engineInitSign(PrivateKey privateKey)
		throws InvalidKeyException {
		SelfTest.checkKSXRunnable();
		_engineInitSign(privateKey);
	}
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineInitSign(PrivateKey)
	 */
	protected abstract void _engineInitSign(PrivateKey privateKey)
		throws InvalidKeyException;
	
	protected void engineInitVerify(PublicKey publicKey)
		throws InvalidKeyException {
		SelfTest.checkKSXRunnable();
		_engineInitVerify(publicKey);
	}
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineInitVerify(PublicKey)
	 */
	protected abstract void _engineInitVerify(PublicKey publicKey)
		throws InvalidKeyException;
	
	protected void engineUpdate(byte b)
		throws SignatureException {
		SelfTest.checkKSXRunnable();
		_engineUpdate(b);
	}
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineUpdate(byte)
	 */
	protected abstract void _engineUpdate(byte b)
		throws SignatureException;
	
	protected void engineUpdate(byte[] b, int off, int len) {
		SelfTest.checkKSXRunnable();
		_engineUpdate(b, off, len);
	}
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineUpdate(byte[], int, int)
	 */
	protected abstract void _engineUpdate(byte[] b, int off, int len);
	
	protected byte[] engineSign()
		throws SignatureException {
		SelfTest.checkKSXRunnable();
		return _engineSign();
	}
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineSign()
	 */
	protected abstract byte[] _engineSign()
		throws SignatureException;
	
	protected boolean engineVerify(byte[] sigBytes)
		throws SignatureException {
		SelfTest.checkKSXRunnable();
		return _engineVerify(sigBytes);
	}

	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineVerify(byte[])
	 */
	protected abstract boolean _engineVerify(byte[] sigBytes)
		throws SignatureException;
	
	protected void engineSetParameter(String param, Object value) {
		SelfTest.checkKSXRunnable();
		_engineSetParameter(param, value);
	}
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineSetParameter(String, Object)
	 */
	protected abstract void _engineSetParameter(String param, Object value);

	protected Object engineGetParameter(String param) {
		SelfTest.checkKSXRunnable();
		return _engineGetParameter(param);
	}
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.Signature#engineGetParameter(String)
	 */
	protected abstract Object _engineGetParameter(String param);

	/**
	 * @see     java.security.Signature
	 */
	protected Signature(String algorithm) {
		super (algorithm);
	}
	
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
		throws InvalidKeyException {
		SelfTest.checkKSXRunnable();
		_engineInitSign(privateKey, random);
	}
	
	protected void engineSetParameter(AlgorithmParameterSpec params)
		throws InvalidAlgorithmParameterException {
		SelfTest.checkKSXRunnable();
		_engineSetParameter(params);
	}
	
	protected int engineSign(byte[] outbuf, int off, int len)
		throws SignatureException {
		SelfTest.checkKSXRunnable();
		return _engineSign(outbuf, off, len);
	}
	
	protected boolean engineVerify(byte[] sigBytes, int off, int len)
		throws SignatureException {
		SelfTest.checkKSXRunnable();
		return _engineVerify(sigBytes, off, len);
	}
	
	protected AlgorithmParameters engineGetParameters() {
		SelfTest.checkKSXRunnable();
		return _engineGetParameters();
	}
	
	/**
	 * Delegates to the superclass implementation; may be overridden.
	 *
	 * @see     java.security.Signature#engineInitSign(PrivateKey, SecureRandom)
	 */
	protected void _engineInitSign(PrivateKey privateKey, SecureRandom random)
		throws InvalidKeyException {
		super.engineInitSign(privateKey, random);
	}
	/**
	 * Delegates to the superclass implementation; may be overridden.
	 *
	 * @see     java.security.Signature#engineSetParameter(AlgorithmParameterSpec)
	 */
	protected void _engineSetParameter(AlgorithmParameterSpec params)
		throws InvalidAlgorithmParameterException {
		super.engineSetParameter(params);
	}
	/**
	 * Delegates to the superclass implementation; may be overridden.
	 *
	 * @see     java.security.Signature#engineSign(byte[], int, int)
	 */
	protected int _engineSign(byte[] outbuf, int off, int len)
		throws SignatureException {
		return super.engineSign(outbuf, off, len);
	}
	/**
	 * Delegates to the superclass implementation; may be overridden.
	 *
	 * @see     java.security.Signature#engineVerify(byte[], int, int)
	 */
	protected boolean _engineVerify(byte[] sigBytes, int off, int len)
		throws SignatureException {
		return super.engineVerify(sigBytes, off, len);
	}
	/**
	 * Delegates to the superclass implementation; may be overridden.
	 *
	 * @see     java.security.Signature#engineGetParameters()
	 */
	protected AlgorithmParameters _engineGetParameters() {
		return super.engineGetParameters();
	}
}
