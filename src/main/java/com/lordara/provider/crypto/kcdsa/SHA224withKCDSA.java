package com.lordara.provider.crypto.kcdsa;

/**
 * KCDSA(KISA, Korean Certificate-based Digital Signature Algorithm)를 사용하기 위한
 * <code>java.security.Signature</code>의 클래스.
 * 
 */
public class SHA224withKCDSA extends KCDSA {

	/**
	 * 기본 생성자. SHA-224를 해쉬 알고리듬으로 사용한다.
	 */
	public SHA224withKCDSA() {
		super(algorithmName);
	}
	private final static String algorithmName;
	
	static {    
		char[] ac = "".toCharArray();
		for (int i = 0, j = ac.length; i < j || j == 0; i++) {
			ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 123
					: 107
					: 47
					: 42
					: 33));
			if (j == 0) {
				i = j;
			}
		}
		algorithmName = new String(ac).intern();
	}
}
