/*
 * Sets up the shared native block cipher with a 16-byte block size and the algorithm name that its
 * static initializer builds.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedcbc extends NativeBlockCipher {
	private final static String algorithmName; static { char[] temp = "".toCharArray(); for (int i=0, n=temp.length; i<n; i++) temp[i] ^= i%5==0?97:i%5==1?48:i%5==2?25:i%5==3?36:1; algorithmName = new String(temp).intern(); };
	public NSeedcbc() {
		super(algorithmName, 16);
	}
}
