/*
 * Sets up the shared native block cipher with a 16-byte block size and an algorithm name built
 * once in a static initializer.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedcfb extends NativeBlockCipher {
	private final static String algorithmName; static { char[] temp = "".toCharArray(); for (int i=0, n=temp.length; i<n; i++) temp[i] ^= i%5==0?98:i%5==1?114:i%5==2?49:i%5==3?88:115; algorithmName = new String(temp).intern(); };
	public NSeedcfb() {
		super(algorithmName, 16);
	}
}
