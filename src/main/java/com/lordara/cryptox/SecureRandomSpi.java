package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

/**
 * @see     java.security.SecureRandomSpi
 */
public abstract class SecureRandomSpi extends java.security.SecureRandomSpi {
	
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.SecureRandomSpi#engineSetSeed(byte[])
	 */
	protected abstract void _engineSetSeed(byte[] seed);
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.SecureRandomSpi#engineNextBytes(byte[])
	 */
	protected abstract void _engineNextBytes(byte[] bytes);
	/**
	 * This method must be implemented by extenders of this abstract class.
	 *
	 * @see     java.security.SecureRandomSpi#engineGenerateSeed(int)
	 */
	protected abstract byte[] _engineGenerateSeed(int numBytes);
	/** Calls _engineGenerateSeed(int numBytes) after
	 * checking KSXRunnable.
	 */
	protected byte[] engineGenerateSeed(int numBytes) {
		SelfTest.checkKSXRunnable();
		return _engineGenerateSeed(numBytes);
	}/** Calls _engineNextBytes(byte[] bytes) after
	 * checking KSXRunnable.
	 */
	protected void engineNextBytes(byte[] bytes) {
		SelfTest.checkKSXRunnable();
		_engineNextBytes(bytes);
	}/** Calls _engineSetSeed(byte[] seed) after
	 * checking KSXRunnable.
	 */
	protected void engineSetSeed(byte[] seed) {
		SelfTest.checkKSXRunnable();
		_engineSetSeed(seed);
	}
}
