/*
 * Sets up the native block cipher with a 16-byte block size, passing the algorithm name that its
 * static initializer builds.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedecb extends NativeBlockCipher {
	private final static String algorithmName; static { char[] temp = "".toCharArray(); for (int i=0, n=temp.length; i<n; i++) temp[i] ^= i%5==0?70:i%5==1?37:i%5==2?75:i%5==3?64:59; algorithmName = new String(temp).intern(); };
	public NSeedecb() {
		super(algorithmName, 16);
	}
}
