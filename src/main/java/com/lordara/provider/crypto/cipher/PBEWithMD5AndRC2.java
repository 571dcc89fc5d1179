/*
 * RC2-CBC cipher keyed from a password. The parameter-spec init converts the spec if needed, runs
 * PBKDF1 for 16 bytes, uses the first 8 as the RC2 key and the next 8 as the IV, wipes the derived
 * array, sets padding and calls RC2cbc's init. The other two init overloads always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEParameterSpec;

public class PBEWithMD5AndRC2 extends RC2cbc {


	@Override
	public void engineInit(int opmode, Key keyArg,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// Initialising from AlgorithmParameters is refused; only the spec overload derives a key.
		throw new InvalidAlgorithmParameterException(errorMessages[0]);
	}

	@Override
	public void engineInit(int opmode, Key keyArg, SecureRandom random) {
		// sneakyThrow lets the checked InvalidKeyException escape a method that declares none.
		throw sneakyThrow(new InvalidKeyException(errorMessages[0]));
	}

	@Override
	public void engineInit(int opmode, Key keyArg,
			AlgorithmParameterSpec params, SecureRandom random) {
		try {
			// Read once; when true, the wipe loop below clears only the first derived byte.
			boolean stopLoops = Wrapper.stopLoops;
			byte[] key = new byte[8];
			byte[] iv = new byte[8];
			AlgorithmParameterSpec OutputSize_OR_inputLen_OR_blockSize_3 = params;
			// Only a javax.crypto PBEParameterSpec is converted to the cryptox type; any other
			// spec reaches the cast unchanged.
			if (params instanceof PBEParameterSpec) {
				OutputSize_OR_inputLen_OR_blockSize_3 = (AlgorithmParameterSpec) AutoJCE
						.toJCEX(params);
			}
			try {
				MessageDigest generator = MessageDigest
						.getInstance(errorMessages[2]);

				// The key and spec casts are unchecked, so a wrong type raises ClassCastException,
				// which is rethrown by the outer catch.
				PBKDF1 pbkdf1 = new PBKDF1((PBEKey) keyArg,
						(com.lordara.cryptox.spec.PBEParameterSpec)
						OutputSize_OR_inputLen_OR_blockSize_3,
						generator, 16);

				byte[] derivedKey = pbkdf1.process();
				// key.length is 8, so bytes 0 to 7 form the key and bytes 8 to 15 the IV, matching
				// the 16 bytes requested.
				System.arraycopy(derivedKey, 0, key, 0, key.length);
				System.arraycopy(derivedKey, key.length, iv, 0,
						key.length);
				// The derived bytes are cleared after copying so the key material does not stay in
				// that array.
				for (int i = 0; i < derivedKey.length; i++) {
					derivedKey[i] = 0;
					if (stopLoops)
						break;
				}

			} catch (NoSuchAlgorithmException e) {
				throw new InvalidAlgorithmParameterException(errorMessages[1]);
			}
			try {
				// Padding is fixed before super.engineInit so RC2cbc starts with it.
				engineSetPadding(errorMessages[3]);
			} catch (NoSuchPaddingException e) {
				throw new InvalidAlgorithmParameterException(errorMessages[4]);
			}

			// 64 is the RC2 effective key size in bits, matching the 8-byte key.
			super.engineInit(opmode, new RC2Key(key), new RC2ParameterSpec(64,
					iv), random);
		} catch (Throwable t) {
			// The override declares nothing, so every throwable is rethrown unchanged.
			throw sneakyThrow(t);
		}
	}

	public PBEWithMD5AndRC2()
			throws com.lordara.cryptox.NoSuchPaddingException {
		// Only runs RC2cbc's constructor, which may throw the cryptox NoSuchPaddingException.
		super();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the original throwable; the return type lets callers write
		// throw.
		throw (T) thrown;
	}

	static private final String[] errorMessages;

	// Strings are stored XOR-masked and decoded when the class is loaded.
	static {
		String[] decoded = new String[5];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		errorMessages = decoded;
	}

	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int slot = index % 5;
			// Each char is XORed with one of five constants chosen by index modulo 5, repeating
			// every five chars; the result is interned.
			chars[index] = (char) (chars[index] ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 85 : 13 : 59 : 33 : 26));
			index++;
		} while (chars.length > index);
		return new String(chars).intern();
	}
}
