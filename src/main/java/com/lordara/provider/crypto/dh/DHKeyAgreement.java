/*
 * Computes a two-party Diffie-Hellman shared secret. Init takes the local private key and records
 * its prime and generator. A single final doPhase accepts a peer public key after checking its
 * parameters and range. generateSecret then raises the peer value to the private exponent modulo
 * the prime. The secretReady flag lets each accepted doPhase yield exactly one secret.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.KeyAgreementSpi;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

public class DHKeyAgreement extends KeyAgreementSpi {
	private static final String[] messages = { decodeString(""),
			decodeString(""),
			decodeString(""),
			decodeString(""),
			decodeString(""),
			decodeString(""),
			decodeString(""),
			decodeString(""),
			decodeString("") };
	private DHPrivateKey privateKey;
	private DHPublicKey publicKey;
	private BigInteger prime;
	private BigInteger generator;
	private SecureRandom random;
	/**
	 * Set by a successful doPhase and cleared by init and by each secret computation, so every
	 * generateSecret call needs a fresh doPhase.
	 */
	private boolean secretReady = false;

	private static String decodeString(String string) {
		char[] stringToCharArray = string.toCharArray();
		for (int i=0, n=stringToCharArray.length; i<n; i++) {
			stringToCharArray[i] ^=
					(i%5)==0? 33:
					(i%5)==1? 121:
					(i%5)==2? 43:
					(i%5)==3? 75:
					96;
		}

		return new String(stringToCharArray).intern();
	}

	/**
	 * Refuses any key that is not a DHPrivateKey with messages[0]; a re-init discards any pending
	 * secret.
	 */
	protected void engineInit(Key key, SecureRandom secureRandom)
			throws InvalidKeyException {
		if (!(key instanceof DHPrivateKey)) {
			throw new InvalidKeyException(messages[0]);
		}
		this.random = secureRandom;
		this.privateKey = (DHPrivateKey) key;
		this.prime = this.privateKey.getParams().getP();
		this.generator = this.privateKey.getParams().getG();
		secretReady = false;
	}

	protected void engineInit(Key key, AlgorithmParameterSpec algorithmParameterSpec,
			SecureRandom secureRandom)
			throws InvalidAlgorithmParameterException, InvalidKeyException {
		// The parameter spec is ignored; the prime and generator come from the private key.
		engineInit(key, secureRandom);
	}

	protected Key engineDoPhase(Key key, boolean flag)
			throws InvalidKeyException {
		if (!(key instanceof DHPublicKey)) {
			throw new InvalidKeyException(messages[1]);
		}
		// Only a single last phase is supported, so flag false throws IllegalStateException even
		// when the key is valid.
		if (!flag) {
			throw new IllegalStateException(messages[3]);
		}
		publicKey = (DHPublicKey) key;
		// The peer prime and generator must equal the local ones; on a mismatch the stored public
		// key is cleared before throwing.
		if ((prime.compareTo(publicKey.getParams().getP()) != 0
				|| generator.compareTo(publicKey.getParams().getG()) != 0)) {
			publicKey = null;
			throw new InvalidKeyException(messages[2]);
		}
		BigInteger publicY = publicKey.getY();
		// Accepts only 1 < y < p-1, so y = 0, 1 and p-1 are refused. With p = 23, the valid values
		// are 2 to 21.
		if (publicY == null || publicY.compareTo(BigInteger.ONE) <= 0
				|| publicY.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
			publicKey = null;
			throw new InvalidKeyException();
		}
		secretReady = true;
		// No intermediate key is produced, because there are no further phases.
		return null;
	}

	protected byte[] engineGenerateSecret() {
		if (!secretReady) {
			throw new IllegalStateException(messages[4]);
		}
		BigInteger privateX = privateKey.getX();
		BigInteger publicY = publicKey.getY();
		// Computes y^x mod p. Clearing secretReady right afterwards means a second call without a
		// new doPhase throws.
		BigInteger bigint = publicY.modPow(privateX, prime);
		secretReady = false;
		byte[] result = bigint.toByteArray();

		// drop the sign byte of the big-endian representation
		if (result[0] == 0) {
			// With a 2048-bit prime the secret has 256 bytes. A value whose top bit is set encodes
			// as 257 bytes with a leading zero, which is trimmed here to 256.
			byte[] temp = new byte[result.length - 1];
			System.arraycopy(result, 1, temp, 0, temp.length);
			result = temp;
		}
		// and left-pad with zeros to the length of the prime
		int primeLength = (prime.bitLength() + 7) / 8;
		// A smaller value, such as one encoding to 250 bytes, gets 6 leading zero bytes, so the
		// length matches the prime's byte length.
		if (result.length < primeLength) {
			byte[] temp = new byte[primeLength];
			System.arraycopy(result, 0, temp, primeLength - result.length, result.length);
			result = temp;
		}
		return result;
	}

	protected int engineGenerateSecret(byte[] dst, int dstOffset)
			throws ShortBufferException {
		// A null buffer is refused before the secret is computed, so secretReady stays unchanged.
		if (dst == null) {
			throw new ShortBufferException(messages[8]);
		}
		byte[] out = engineGenerateSecret();
		// Computing the secret cleared secretReady, so setting it again lets the caller retry with
		// a larger buffer. For a 256-byte secret and a dst of length 300, dstOffset may be at most
		// 44.
		if (dst.length < dstOffset + out.length) {
			secretReady = true;
			throw new ShortBufferException(messages[6]
					+ out.length + messages[5]
					+ dst.length + messages[7]
					+ dstOffset);
		}
		System.arraycopy(out, 0, dst, dstOffset, out.length);
		return out.length;
	}

	protected SecretKey engineGenerateSecret(String target) throws InvalidKeyException,
			NoSuchAlgorithmException {
		// Consumes the pending secret like the other overloads. It then wraps the secret in a
		// SecretKeySpec named target and converts it through that algorithm's SecretKeyFactory; a
		// rejected spec becomes InvalidKeyException.
		byte[] generateSecret = engineGenerateSecret();
		if (generateSecret == null) {
			throw new InvalidKeyException();
		}
		try {
			SecretKeySpec key = new SecretKeySpec(generateSecret, target);
			return SecretKeyFactory.getInstance(target).generateSecret(key);
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException();
		}
	}

}
