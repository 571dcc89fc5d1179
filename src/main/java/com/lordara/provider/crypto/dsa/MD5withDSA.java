/*
 * Provides a DSA signature variant by passing a fixed algorithm name, computed once when the class
 * loads, to the DSA superclass constructor.
 */
package com.lordara.provider.crypto.dsa;

public class MD5withDSA extends DSA
{
	private static final String algorithmName;

	public MD5withDSA()
	{
		super(algorithmName);
	}

	// Decodes the obfuscated algorithm name with a repeating five-value XOR key.
	static
	{
		char[] temps = "".toCharArray();
		int i = 0;
		do
		{
			switch (i % 5)
			{
			case 0:
				temps[i] = ((char) (temps[i] ^ 0x29));
				break;
			case 1:
				temps[i] = ((char) (temps[i] ^ 0x1E));
				break;
			case 2:
				temps[i] = ((char) (temps[i] ^ 0x75));
				break;
			case 3:
				temps[i] = ((char) (temps[i] ^ 0x3F));
				break;
			default:
				temps[i] = ((char) (temps[i] ^ 0x1F));
				break;
			}
			i++;
		}
		while (temps.length > i);

		// Interning lets every instance share one canonical name string.
		algorithmName = new String(temps).intern();
	}
}
