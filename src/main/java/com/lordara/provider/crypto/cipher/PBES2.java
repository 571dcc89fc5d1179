/*
 * Password-based cipher that derives its key with PBKDF2 and passes all data processing to an
 * inner Cipher. Only the AlgorithmParameterSpec init overload works: it needs a PBES2ParameterSpec
 * and a PBEKey, builds the PRF Mac, derives the key bytes, turns them into a SecretKey, then
 * creates and initialises delegationCipher. Update, doFinal, IV, block size, output size and
 * parameter queries all forward to that delegate, so they only work after that init has succeeded.
 * Mode and padding are only recorded.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

public class PBES2 extends CipherSpi {

	/**
	 * Assigned only by the parameter-spec init; it stays null until then, so every forwarding
	 * method throws NullPointerException if called earlier.
	 */
	protected Cipher delegationCipher;

	/**
	 * Recorded by _engineSetMode and _engineSetPadding; the delegate is looked up by the spec's
	 * algorithm name alone.
	 */
	protected String mode;
	protected String padding;

	@Override
	protected int _engineDoFinal(byte[] ENCRYPT_MODE_OR_DECRYPT_MODE,
			int tailLength, int i, byte[] output, int outputOffset)
			throws IllegalBlockSizeException {
		try {
			// This override declares only IllegalBlockSizeException, so a ShortBufferException
			// from the delegate is rewrapped, keeping its toString as the message.
			return delegationCipher.doFinal(ENCRYPT_MODE_OR_DECRYPT_MODE,
					tailLength, i, output, outputOffset);
		} catch (ShortBufferException e) {
			throw new IllegalBlockSizeException(e.toString());
		}
	}

	@Override
	protected void _engineInit(int opmode,
			Key part,
			AlgorithmParameters ENCRYPT_MODE_OR_DECRYPT_MODE,
			SecureRandom head) throws InvalidAlgorithmParameterException {
		// Initialising from AlgorithmParameters is refused; callers must go through the
		// AlgorithmParameterSpec overload.
		throw new InvalidAlgorithmParameterException(errorMessages[1]);
	}

	@Override
	protected int _engineUpdate(byte[] ENCRYPT_MODE_OR_DECRYPT_MODE,
			int tailLength, int i, byte[] output, int outputOffset)
			throws ShortBufferException {
		return delegationCipher.update(ENCRYPT_MODE_OR_DECRYPT_MODE, tailLength,
				i, output, outputOffset);
	}

	@Override
	protected byte[] _engineDoFinal(byte[] ENCRYPT_MODE_OR_DECRYPT_MODE, int i,
			int tailLength) {
		return delegationCipher.doFinal(ENCRYPT_MODE_OR_DECRYPT_MODE, i,
				tailLength);
	}

	@Override
	protected void _engineInit(int opmode, Key key, SecureRandom ENCRYPT_MODE_OR_DECRYPT_MODE) {
		// Key-only init is refused because derivation needs the spec's PBEParameterSpec;
		// sneakyThrow lets the checked exception escape a method that declares none.
		throw sneakyThrow(new InvalidKeyException(errorMessages[0]));
	}

	@Override
	protected byte[] _engineUpdate(byte[] part, int offset, int len) {
		return delegationCipher.update(part, offset, len);
	}

	@Override
	protected void _engineInit(int OutputSize_OR_inputLen_OR_blockSize,
			Key ENCRYPT_MODE_OR_DECRYPT_MODE, AlgorithmParameterSpec params,
			SecureRandom random) {
		try {
			// Both type checks run before any cast, so a wrong spec or key fails with the matching
			// exception instead of ClassCastException.
			if (!(params instanceof PBES2ParameterSpec)) {
				throw new InvalidAlgorithmParameterException(errorMessages[2]);
			}
			if (!(ENCRYPT_MODE_OR_DECRYPT_MODE instanceof PBEKey)) {
				throw new InvalidKeyException(errorMessages[3]);
			}

			PBES2ParameterSpec pbeSpec = (PBES2ParameterSpec) params;
			// The name held in dkLen picks both the SecretKeyFactory and the delegate Cipher,
			// while in holds the length requested from PBKDF2.
			String dkLen = pbeSpec.getAlgorithm();
			PBEParameterSpec OutputSize_OR_inputLen_OR_blockSize_2 = pbeSpec
					.getPBEParameterSpec();
			AlgorithmParameters head = pbeSpec.getCipherParameters();
			int in = pbeSpec.getDkLen();
			try {
				// The Mac and every later lookup ask for LordaraProvider.NAME, so an algorithm
				// absent from that provider ends in NoSuchAlgorithmException or
				// NoSuchProviderException.
				Mac mac = Mac.getInstance(pbeSpec.getPrfAlgoorithm(),
						LordaraProvider.NAME);
				PBKDF2 pbkdf2 = new PBKDF2((PBEKey) ENCRYPT_MODE_OR_DECRYPT_MODE,
						OutputSize_OR_inputLen_OR_blockSize_2, mac, in);

				byte[] derivedKey = pbkdf2.process();
				SecretKeySpec secretKeySpec = new SecretKeySpec(derivedKey, dkLen);
				SecretKey secretKey = SecretKeyFactory.getInstance(
						dkLen,
						LordaraProvider.NAME).generateSecret(secretKeySpec);

				// A new delegate is created on every init, so re-initialising discards the old
				// one; head carries the cipher parameters from the spec.
				delegationCipher = Cipher.getInstance(dkLen, LordaraProvider.NAME);
				delegationCipher.init(OutputSize_OR_inputLen_OR_blockSize, secretKey,
						head, random);

			} catch (NoSuchAlgorithmException e) {
				// All lookup failures surface as InvalidAlgorithmParameterException carrying the
				// cause's toString.
				throw new InvalidAlgorithmParameterException(e.toString());
			} catch (InvalidKeySpecException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			} catch (NoSuchPaddingException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			} catch (NoSuchProviderException e) {
				throw new InvalidAlgorithmParameterException(e.toString());
			}
		} catch (Throwable t) {
			// This override declares no exceptions, so anything thrown, checked or not, is
			// rethrown unchanged.
			throw sneakyThrow(t);
		}
	}

	@Override
	protected int _engineGetBlockSize() {
		return delegationCipher.getBlockSize();
	}

	@Override
	protected byte[] _engineGetIV() {
		return delegationCipher.getIV();
	}

	@Override
	protected int _engineGetOutputSize(int inputLen) {
		return delegationCipher.getOutputSize(inputLen);
	}

	@Override
	protected AlgorithmParameters _engineGetParameters() {
		return delegationCipher.getParameters();
	}

	@Override
	protected void _engineSetMode(String mode) {
		this.mode = mode;
	}

	@Override
	protected void _engineSetPadding(String padding) {
		this.padding = padding;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast is unchecked and the original throwable propagates as is; the
		// RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
		// sees the path end.
		throw (T) thrown;
	}

	/**
	 * Read by index 0 to 3 as messages for the init overloads.
	 */
	private static final String[] errorMessages;

	// Strings are stored XOR-masked and decoded when the class is loaded.
	static {
		String[] decoded = new String[4];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		errorMessages = decoded;
	}

	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int slot = index % 5;
			// Each char is XORed with one of five constants picked by index modulo 5, so the
			// pattern repeats every five chars; index 5 uses the same constant as index 0.
			chars[index] = (char) (chars[index] ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 18 : 110 : 56 : 70 : 61));
			index++;
		} while (chars.length > index);
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
