/*
 * Gives RSAPKCS1v15Signature one algorithm name, which is unmasked once at class load. The
 * constructor passes the name up and declares NoSuchAlgorithmException and NoSuchProviderException
 * for that superclass call.
 */
package com.lordara.provider.crypto.rsa;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SHA256withRSA extends RSAPKCS1v15Signature
{
	private static final String algorithmName = decode(
		"".toCharArray());

	// XORs every char with a repeating five-value key.
	private static String decode(char[] cs) {
		// Example: the char at index 9 has 9 % 5 = 4 and is XOR-ed with 0x30.
		for (int i = 0; i < cs.length; i++) {
			switch(i % 5) {
			case 1:
				cs[i] ^= 0x10;
				break;
			case 4:
				cs[i] ^= 0x30;
				break;
			case 3:
				cs[i] ^= 0x19;
				break;
			case 0:
				cs[i] ^= 0x0E;
				break;
			case 2:
				cs[i] ^= 0x09;
				break;
			default:
				break;
			}
		}
		return new String(cs).intern();
	}

	public SHA256withRSA()
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		super(algorithmName);
	}
}
