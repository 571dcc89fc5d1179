/*
 * DES-CBC cipher keyed from a password. The parameter-spec init converts the spec if needed, runs
 * PBKDF1 for 16 bytes, splits them into an 8-byte key and an 8-byte IV, wipes the derived array,
 * sets padding and passes the key and IV to DEScbc's init. The other two init overloads always
 * throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.IvParameterSpec;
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

public class PBEWithMD2AndDES extends DEScbc {


	@Override
	public void engineInit(
			int i,
			Key part,
			AlgorithmParameters parameterSpecHolderOrKeyFactoryAlgorithm,
			SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// Initialising from AlgorithmParameters is refused; only the spec overload derives a key.
		throw new InvalidAlgorithmParameterException(errorMessages[0]);
	}

	@Override
	public void engineInit(int i, Key outputTail, SecureRandom random) {
		// sneakyThrow lets the checked InvalidKeyException escape a method that declares none.
		throw sneakyThrow(new InvalidKeyException(errorMessages[0]));
	}

	@Override
	public void engineInit(int i,
			Key k,
			AlgorithmParameterSpec parameter,
			SecureRandom random) {
		try {
			// Read once before the wipe loop; when true, the loop clears only the first derived
			// byte.
			boolean stopLoops = Wrapper.stopLoops;
			byte[] key = new byte[8];
			byte[] iv = new byte[8];
			// A javax.crypto PBEParameterSpec is converted by AutoJCE.toJCEX to the cryptox type
			// PBKDF1 takes; any other spec is passed unchanged to the later cast.
			AlgorithmParameterSpec algorithmParameterSpec = (parameter instanceof PBEParameterSpec ?
					(AlgorithmParameterSpec) AutoJCE
							.toJCEX(parameter) : parameter);
			try {
				MessageDigest generator = MessageDigest
						.getInstance(errorMessages[4]);

				// There is no instanceof check, so a key that is not a PBEKey, or a spec of
				// another type, raises ClassCastException, which is rethrown below.
				PBKDF1 pbkdf1 = new PBKDF1((PBEKey) k,
						(com.lordara.cryptox.spec.PBEParameterSpec) algorithmParameterSpec,
						generator, 16);

				byte[] derivedKey = pbkdf1.process();
				// Bytes 0 to 7 become the DES key and bytes 8 to 15 the IV; derived d0..d15 gives
				// key d0..d7 and iv d8..d15.
				System.arraycopy(derivedKey, 0, key, 0, 8);
				System.arraycopy(derivedKey, 8, iv, 0, 8);
				// The key material is cleared once it has been copied out, so it does not stay in
				// derivedKey.
				for (int l = 0; l < derivedKey.length; l++) {
					derivedKey[l] = 0;
					if (stopLoops)
						break;
				}
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidAlgorithmParameterException(errorMessages[2]);
			}
			try {
				// Padding is set before super.engineInit so the superclass starts with it in
				// place.
				engineSetPadding(errorMessages[1]);
			} catch (NoSuchPaddingException e) {
				throw new InvalidAlgorithmParameterException(errorMessages[3]);
			}
			super.engineInit(i, new DESKey(key), new IvParameterSpec(iv), random);
		} catch (Throwable t) {
			// Checked and unchecked throwables alike are rethrown unchanged, since this override
			// declares no exceptions.
			throw sneakyThrow(t);
		}
	}

	public PBEWithMD2AndDES()
			throws com.lordara.cryptox.NoSuchPaddingException {
		// Construction only runs DEScbc's constructor, which may throw the cryptox
		// NoSuchPaddingException.
		super();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the throwable as is; the return type lets callers write throw.
		throw (T) thrown;
	}

	private static final String[] errorMessages;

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
			chars[index] = (char) (chars[index] ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 94 : 25 : 43 : 109 : 14));
			index++;
		} while (chars.length > index);
		return new String(chars).intern();
	}
}
