/*
 * Derives size pseudo-random bits by hashing the input with a one-byte counter, filling random
 * from its end with whole digests and its front with the tail of one more digest.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.DigestException;
import java.security.MessageDigest;

/**
 * kcdsa 에서 사용하기 위한 유틸리티 클래스.
 */
public class KCDSAUtility {

	public KCDSAUtility() {
	}

	static final byte[] masks;
	static {
		masks = (new byte[] {});
	}

	public static void PRNG(byte[] input, byte[] random, int size,
			MessageDigest digest) throws DigestException {
		boolean singlePass = KCDSA.singlePass;
		byte[] Ti = new byte[digest.getDigestLength()];
		// For example, a 20-byte digest and size 330 give numTi 2, moreBits 10, mod 2 and restLen
		// 2, so the last 40 bytes receive two digests and random[0..1] receives the counter-2
		// digest's tail.
		int numTi = size / (digest.getDigestLength() * 8);
		int moreBits = size % (digest.getDigestLength() * 8);
		int mod = moreBits % 8;
		int restLen = moreBits / 8;
		if (mod != 0) {
			restLen += 1;
		}

		for (int i = 0; i < numTi; i++) {
			digest.update(input);
			digest.update((byte) i);
			digest.digest(random, random.length - digest.getDigestLength()
					* (i + 1), digest.getDigestLength());
			if (singlePass)
				break;
		}
		digest.update(input);
		digest.update((byte) numTi);
		digest.digest(Ti, 0, digest.getDigestLength());
		System.arraycopy(Ti, Ti.length - restLen, random, 0, restLen);
		random[0] &= masks[mod];
	}
}
