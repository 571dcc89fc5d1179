package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Entropy on Windows, where there is no random device file: the platform SecureRandom (the
 * Windows PRNG behind the JDK) is the random source; the mixed form also digests the thread id,
 * free memory, system properties and time, as the other OS sources do.
 */
public class WindowsEntropy {

	private MessageDigest digest;

	public WindowsEntropy(String algorithm) {
		if (algorithm.equalsIgnoreCase("SHA1"))
			digest = new SHA1();
		if (algorithm.equalsIgnoreCase("SHA224"))
			digest = new SHA224();
		if (algorithm.equalsIgnoreCase("SHA256"))
			digest = new SHA256();
		if (algorithm.equalsIgnoreCase("SHA384"))
			digest = new SHA384();
		if (algorithm.equalsIgnoreCase("SHA512"))
			digest = new SHA512();
	}

	byte[] readRandomBytes(int size) {
		byte[] bytes = new byte[size];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	/** The digest of 100 random bytes; with seed 1, len - len2 more bytes are mixed in. */
	ByteBuffer generateBytes(int seed, int len, int len2) {
		return fill(seed, len, len2, readRandomBytes(100));
	}

	ByteBuffer generate(int seed, int len, int len2) {
		return generateBytes(seed, len, len2);
	}

	ByteBuffer generateMixed(int seed, int len, int len2) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(Hex.longToByteArray(Thread.currentThread().getId()), 0, 8);
		all.write(Hex.longToByteArray(Runtime.getRuntime().freeMemory()), 0, 8);
		byte[] props = System.getProperties().toString().getBytes();
		all.write(props, 0, props.length);
		all.write(Hex.longToByteArray(System.currentTimeMillis()), 0, 8);
		all.write(Hex.longToByteArray(System.nanoTime()), 0, 8);
		all.write(readRandomBytes(100), 0, 100);
		return fill(seed, len, len2, all.toByteArray());
	}

	private ByteBuffer fill(int seed, int len, int len2, byte[] source) {
		ByteBuffer bb = ByteBuffer.allocate(len);
		int rest = len - len2;
		try {
			byte[] rand = readRandomBytes(100);
			bb.put(digest.digest(source));
			bb.rewind();
			if (seed == 1) {
				bb.get(rand, 0, len2);
				for (int i = 0; i < rest; i++) {
					rand[i] ^= rand[i + rest];
				}
				bb.put(rand, len2, rest);
			}
		} catch (Exception e) {
			bb.clear();
			bb.put(readRandomBytes(len));
		}
		bb.rewind();
		return bb;
	}
}
