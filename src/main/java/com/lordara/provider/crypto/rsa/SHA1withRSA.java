/*
 * Fixes the two names this RSASignature subclass passes to its superclass. Both are unmasked once
 * at class load by XOR-ing each char with a mask picked by its index mod 5.
 */
package com.lordara.provider.crypto.rsa;

public class SHA1withRSA extends RSASignature
{
	private static final String[] signatureNames = decode(new char[][]{
			"".toCharArray(),
			"".toCharArray()});

	// XORs every char with a repeating five-value key.
	private static String[] decode(char[][] cs) {
		String[] src = new String[cs.length];
		for (int a = 0; a < cs.length; a++) {
			// The index restarts for each array, so every name begins with mask 0x4C.
			for (int i = 0; i < cs[a].length; i++) {
				switch(i % 5) {
				case 1:
					cs[a][i] ^= 0x3B;
					break;
				case 4:
					cs[a][i] ^= 0x17;
					break;
				case 3:
					cs[a][i] ^= 0x76;
					break;
				case 0:
					cs[a][i] ^= 0x4C;
					break;
				case 2:
					cs[a][i] ^= 0x22;
					break;
				default:
					break;
				}
			}
			src[a] = new String(cs[a]).intern();
		}
		return src;
	}

	public SHA1withRSA()
	{
		// Argument order follows the table: entry 0 first, entry 1 second.
		super(signatureNames[0], signatureNames[1]);
	}
}
