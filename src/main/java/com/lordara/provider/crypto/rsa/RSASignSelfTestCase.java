/*
 * Signs a fixed message with RSA-PSS under SHA-224 and then SHA-256, and checks each signature
 * with the matching public key. Key parts and error texts come from a static string table that is
 * unmasked at class load. Textual order matters here, because the later static fields index into
 * that table. selfTest runs the two checks in turn. Each check builds its keys, signs with one
 * RSAPSSSignature, verifies with a second, and reports a failed check or any other exception as
 * KSXRuntimeException.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;

public class RSASignSelfTestCase implements SelfTestCase
{
	/**
	 * Entries 4 to 8 feed the key fields below, and entries 0 to 3 are the error texts the two
	 * tests throw, so reordering the table breaks both.
	 */
	private static final String[] messages = {
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
		decode(preDecode("")),
	};

	static BigInteger primeP = new BigInteger(messages[6], 16);
	static BigInteger emptyValue = new BigInteger("");
	static BigInteger primeQ = new BigInteger(messages[8], 16);
	/**
	 * Parsed as base 16; both tests build their public and private keys from this one modulus.
	 */
	static BigInteger modulus = new BigInteger(messages[5], 16);
	static BigInteger publicExponent  = new BigInteger(messages[4], 16);
	static BigInteger privateExponent = new BigInteger(messages[7], 16);

	static byte[] message = Hex.parseHexaString(decode(preDecode("")));

	// XORs every char with a repeating five-value key.
	private static String decode(char[] cs) {
		// Each mask depends only on the position mod 5, and the array is changed in place, so
		// running the same loop twice restores the input.
		for (int i = 0; i < cs.length; i++) {
			switch(i % 5) {
			case 1:
				cs[i] ^= 0x77;
				break;
			case 4:
				cs[i] ^= 0x12;
				break;
			case 3:
				cs[i] ^= 0x35;
				break;
			case 0:
				cs[i] ^= 0x3D;
				break;
			case 2:
				cs[i] ^= 0x76;
				break;
			default:
				break;
			}
		}
		return new String(cs).intern();
	}

	// Strings shorter than two chars get their first char unmasked; an empty string never leaves the loop.
	private static char[] preDecode(String text) {
		char[] letters = text.toCharArray();
		int length;
		do {
			length = letters.length;
			if (length >= 2) {
				return letters;
			}
		} while (length == 0);
		// A one-char array gets 0x12 here and then 0x3D at position 0 in decode, a net mask of
		// 0x12 ^ 0x3D = 0x2F.
		letters[0] ^= 0x12;
		return letters;
	}

	void testSha224() {
		try {
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(modulus, publicExponent);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(modulus, privateExponent);

			RSAPSSSignature signatrue = new RSAPSSSignature(new SHA224());
			// 28 bytes, the length of a SHA-224 digest; the verifier below is given the same
			// parameter.
			signatrue._engineSetParameter(new RSAPSSParameterSpec(new byte[28]));
			signatrue._engineInitSign(privateKey);
			signatrue._engineUpdate(message, 0, message.length);
			byte[] signatureResult = signatrue._engineSign();

			// A second instance verifies, so no state left from signing is reused.
			RSAPSSSignature checkSignature1 = new RSAPSSSignature(new SHA224());
			checkSignature1._engineSetParameter(new RSAPSSParameterSpec(new byte[28]));
			checkSignature1._engineInitVerify(publicKey);
			checkSignature1._engineUpdate(message, 0, message.length);
			if(!checkSignature1._engineVerify(signatureResult)) {
				throw new KSXRuntimeException(messages[2]);
			}
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException(messages[3], e);
		}
	}

	void testSha256() {
		try {
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(modulus, publicExponent);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(modulus, privateExponent);

			RSAPSSSignature signatrue = new RSAPSSSignature(new SHA256());
			// 32 bytes, matching the length of a SHA-256 digest.
			signatrue._engineSetParameter(new RSAPSSParameterSpec(new byte[32]));
			signatrue._engineInitSign(privateKey);
			signatrue._engineUpdate(message, 0, message.length);
			byte[] signatureResult = signatrue._engineSign();

			RSAPSSSignature checkSignature1 = new RSAPSSSignature(new SHA256());
			checkSignature1._engineSetParameter(new RSAPSSParameterSpec(new byte[32]));
			checkSignature1._engineInitVerify(publicKey);
			checkSignature1._engineUpdate(message, 0, message.length);
			if(!checkSignature1._engineVerify(signatureResult)) {
				throw new KSXRuntimeException(messages[1]);
			}
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException(messages[0], e);
		}
	}

	@Override
	public void selfTest()
	{
		// A SHA-224 failure throws, so the SHA-256 check is skipped.
		testSha224();
		testSha256();
	}
}
