/*
 * Sets up the shared native block cipher with a 16-byte block size and the algorithm name computed
 * in its static initializer.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedofb extends NativeBlockCipher {
	private final static String algorithmName; static { char[] temp = "".toCharArray(); for (int i=0, n=temp.length; i<n; i++) temp[i] ^= i%5==0?88:i%5==1?6:i%5==2?58:i%5==3?81:80; algorithmName = new String(temp).intern(); };
	public NSeedofb() {
		super(algorithmName, 16);
	}
}
