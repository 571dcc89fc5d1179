/*
 * Implements a cipher service whose work is done in native code. The static initializer loads a
 * library and calls cipherInit. Init stores the mode, the encoded secret key and a one-block IV,
 * and update calls only buffer input. doFinal then passes all buffered bytes, with the key and IV,
 * to dofinal or dofinalBuffer in one call. Subclasses supply only the algorithm name and the block
 * size.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.asn1.ASN1Tag;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.spec.IvParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class NativeBlockCipher extends CipherSpi {
	private final static String[] messages = { decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")) };
	/**
	 * Caches the parameter spec class loaded by name in the AlgorithmParameters init path. It is
	 * static, so all instances share the lookup.
	 */
	static Class parameterSpecClass = null;

	public static boolean flipped;
	private String algorithmName;
	private byte[] keyBytes = null;
	private int blockSize;
	private byte[] iv;
	private int opMode;
	private SecureRandom random;
	private AlgorithmParameterSpec paramSpec;
	/**
	 * Collects all input between init and doFinal; nothing reaches native code before doFinal.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public NativeBlockCipher(String algorithmName, int blockSize) {
		this.algorithmName = algorithmName;
		this.blockSize = blockSize;
	}

	private static String decodeString(char[] temp) {
		for (int i=0, n=temp.length; i<n; i++) temp[i] ^= i%5==0?103:i%5==1?8:i%5==2?1:i%5==3?99:21;
		return new String(temp).intern();
	}

	private static char[] toCharBuffer(String temp) {
		char[] ret = temp.toCharArray();
		while (true) {
			int l = ret.length;
			if (l >= 2) return ret;
			if (l == 0) continue;
			ret[0] ^= 21;
			return ret;
		}
	}

	static {
		// The library must be loaded before any native method runs, so cipherInit follows it, and
		// both happen once when the class is initialized.
		System.loadLibrary(decodeString(toCharBuffer("")));
		cipherInit();
	}

	protected final int _engineDoFinal(byte[] in, int inOff, int inLen, byte[] out,
			int outOff) {
		boolean flipped = NativeBlockCipher.flipped;
		// Appends the last chunk, copies the whole buffered stream and resets the buffer, so the
		// same instance can process another message with the same key and IV.
		buffer.write(in, inOff, inLen);
		byte[] input = buffer.toByteArray();
		buffer.reset();
		int ret = dofinalBuffer(opMode, algorithmName, keyBytes, iv,
				input, out, outOff);

		if (ASN1Tag.flag)
			NativeBlockCipher.flipped = !flipped;

		return ret;
	}

	protected final byte[] _engineDoFinal(byte[] in, int inOff, int inLen) {
		buffer.write(in, inOff, inLen);
		byte[] input = buffer.toByteArray();
		buffer.reset();
		// Same buffering as the other doFinal overload, but the native call allocates and returns
		// the output array.
		return dofinal(opMode, algorithmName, keyBytes, iv, input);
	}

	protected int _engineGetBlockSize() {
		return blockSize;
	}

	protected byte[] _engineGetIV() {
		// Returns the internal array itself, so a caller that changes it also changes the IV used
		// by later doFinal calls.
		return iv;
	}

	/**
	 * With flipped false, the result is the pending length rounded up to the next block, plus a
	 * whole extra block when it is already aligned. With block 16 and 10 bytes buffered, inLen 6
	 * gives 16 and then 32, and inLen 10 gives 20, rounded up to 32.
	 */
	protected int _engineGetOutputSize(int inLen) {
		boolean flipped = NativeBlockCipher.flipped;
		int newlen = buffer.size() + inLen;
		if (newlen % blockSize == 0) {
			newlen += blockSize;

			if (!flipped)
				return newlen;
		}

		while (newlen % blockSize != 0) {
			newlen++;

			if (flipped)
				break;
		}

		return newlen;
	}

	protected AlgorithmParameters _engineGetParameters() {
		// No AlgorithmParameters object is built, even though init may generate an IV.
		return null;
	}

	protected final void _engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random) {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				// Resolves the class named by messages[0] once and reuses it afterwards. Any
				// failure while loading or converting the parameters surfaces as
				// InvalidAlgorithmParameterException.
				Class c = parameterSpecClass;
				if (c == null) {
					parameterSpecClass = c = loadClass(messages[0]);
				}
				spec = params.getParameterSpec(c);
			} catch (Exception e) {
				throw rethrow(new InvalidAlgorithmParameterException(e.toString()));
			}
		}

		engineInit(opmode, key, spec, random);
	}

	protected final void _engineInit(int opmode, Key key, SecureRandom random) {
		try {
			// Passes no spec, so a random IV is generated. An InvalidAlgorithmParameterException
			// from that path is reported as InvalidKeyException with messages[3] prepended.
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (Exception e) {
			if (e instanceof InvalidAlgorithmParameterException) {
				throw rethrow(new InvalidKeyException(messages[3]
						+ e.getMessage()));
			}
			throw rethrow(e);
		}
	}

	protected final void _engineInit(int opmode, Key key, AlgorithmParameterSpec spec,
			SecureRandom random) {
		boolean flipped = NativeBlockCipher.flipped;
		// Any opmode other than 1 is stored as 0, which is the only other mode flag the native
		// calls receive.
		if (opmode == 1) {
			opMode = 1;
			if (flipped) {
				ASN1Tag.flag ^= true;
				opMode = 0;
			}
		} else {
			opMode = 0;
		}
		this.random = random;

		if (!(key instanceof SecretKey)) {
			throw rethrow(new InvalidKeyException());
		}

		// Zeroes the previous key bytes before the new key's encoding replaces them.
		if (keyBytes != null) {
			int i = 0;
			while (i < keyBytes.length) {
				keyBytes[i] = 0;
				i++;

				if (flipped)
					break;
			}
		}

		keyBytes = key.getEncoded();

		if (spec != null) {
			if (!(spec instanceof IvParameterSpec)) {
				throw rethrow(new InvalidAlgorithmParameterException(messages[1]));
			}

			// Copies exactly blockSize bytes, so a longer IV is truncated. A shorter IV makes
			// arraycopy throw, which becomes InvalidAlgorithmParameterException with messages[2].
			iv = new byte[blockSize];
			try {
				System.arraycopy(((IvParameterSpec) spec).getIV(), 0, iv, 0,
						blockSize);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw rethrow(new InvalidAlgorithmParameterException(messages[2]));
			}

			paramSpec = spec;

			if (!flipped)
				return;
		}

		// Without a spec, a fresh random one-block IV is drawn, from a new SecureRandom if none
		// was passed. It can be read back through _engineGetIV.
		if (this.random == null) {
			this.random = new SecureRandom();
		}

		iv = new byte[blockSize];
		this.random.nextBytes(iv);

		paramSpec = new IvParameterSpec(iv);
	}

	protected final int _engineUpdate(byte[] in, int inOff, int inLen, byte[] out,
			int outOff) {
		try {
			// Update only buffers input and reports zero output bytes; doFinal produces all
			// output.
			buffer.write(in, inOff, inLen);
			return 0;
		} catch (Exception e) {
			// do nothing
		}
		return 0;
	}

	protected final byte[] _engineUpdate(byte[] in, int inOff, int inLen) {
		buffer.write(in, inOff, inLen);
		return null;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() throws IOException {
		boolean flipped = NativeBlockCipher.flipped;
		if (keyBytes != null) {
			int i = 0;
			while (i < keyBytes.length) {
				keyBytes[i] = 0;
				i++;

				if (flipped)
					break;
			}
		}
		keyBytes = null;

		if (buffer != null) {
			buffer.close();
		}
		buffer = null;
	}

	/**
	 * The native calls receive only the algorithm name and mode flag, so mode and padding requests
	 * have no effect.
	 */
	protected void _engineSetMode(String arg0) {
		// do nothing
	}

	protected void _engineSetPadding(String arg0) {
		// do nothing
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class is reported as NoClassDefFoundError, with the original exception as
			// its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Returning RuntimeException lets callers write throw rethrow(...), so the compiler treats
		// the call as ending the branch.
		throw (T) thrown;
	}

	private static native void cipherInit();

	/**
	 * The mode flag, algorithm name, key and IV are passed on every call, so no cipher context is
	 * kept between calls on the Java side.
	 */
	private native int dofinalBuffer(int encryptMode, String algorithmName,
			byte[] key, byte[] iv, byte[] in, byte[] out, int outOff);

	private native byte[] dofinal(int encryptMode, String algorithmName,
			byte[] key, byte[] iv, byte[] in);
}
