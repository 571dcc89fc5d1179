/*
 * Holds a DSA public key as the value y plus the domain parameters p, q and g, and converts
 * between that form and a DER-encoded PublicKeyInfo structure. A key is either built from the four
 * numbers or parsed from encoded bytes. Parsing checks the algorithm identifier, turns the
 * algorithm parameter into a DSAParameterSpec through the provider's AlgorithmParameters, and
 * reads y as a DER integer. The modified flag tells getEncoded to rebuild keyInfo from params and
 * y once; later calls reuse the cached structure.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

public final class DSAPublicKeyImpl implements DSAPublicKey
{
	private PublicKeyInfo keyInfo;
	private DSAParameterSpec params;
	private BigInteger y;
	/**
	 * True while keyInfo does not yet reflect params and y; getEncoded clears it after rebuilding.
	 */
	private boolean modified = false;

	/**
	 * Leaves params and y unset; only an empty PublicKeyInfo exists.
	 */
	public DSAPublicKeyImpl()
	{
		keyInfo = new PublicKeyInfo();
	}

	public DSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q,
		BigInteger g) throws InvalidKeyException
	{
		this.y = y;
		this.params = new DSAParameterSpec(p, q, g);

		// keyInfo starts empty, and setting modified makes the first getEncoded fill it from the
		// given numbers.
		keyInfo = new PublicKeyInfo();
		modified = true;
	}

	public DSAPublicKeyImpl(byte[] keyBytes) throws InvalidKeyException
	{
		try
		{
			this.keyInfo = new PublicKeyInfo(keyBytes);

			// algorithm check
			String aid = keyInfo.getAlg();
			// Rejects bytes whose PublicKeyInfo names any algorithm other than the fixed
			// identifier.
			if (!aid.equals(algorithmIdentifier))
			{
				throw new InvalidKeyException(expectedAlgorithmId);
			}

			// parameter
			AlgorithmParameters param = AlgorithmParameters.getInstance(
				paramAlgo, LordaraProvider.NAME);
			param.init(this.keyInfo.getAlgParameter());

			// The Class is looked up by name once and cached in a static field shared by every
			// instance. A missing class surfaces as NoClassDefFoundError with the
			// ClassNotFoundException attached as its cause. Being an Error, it passes through the
			// catch of Exception below.
			if (parameterSpecClass == null)
			{
				try
				{
					parameterSpecClass = Class
						.forName(parameterSpecClassName);
				}
				catch (ClassNotFoundException e)
				{
					NoClassDefFoundError err = new NoClassDefFoundError();
					throw (NoClassDefFoundError) err.initCause(e);
				}
			}

			this.params = (DSAParameterSpec) param
				.getParameterSpec(parameterSpecClass);

			// key
			DERDecoder d = new DERDecoder(this.keyInfo
				.getPublicKeyAsByteArray());
			// The public key bit string carries a single DER INTEGER, which is y.
			this.y = d.decodeInteger();

			// Forces getEncoded to re-encode from the parsed values instead of returning keyInfo
			// untouched.
			modified = true;
		}
		catch (Exception e)
		{
			// Every checked or runtime failure, including the algorithm mismatch above, is
			// rethrown as InvalidKeyException carrying only the cause's text.
			throw new InvalidKeyException(e.toString());
		}
	}

	/**
	 * Matches any DSAPublicKey implementation by comparing p, g, q and y; the encodings are not
	 * compared.
	 */
	public boolean equals(Object o)
	{
		if (this == o) { return true; }
		if (!(o instanceof DSAPublicKey)) { return false; }

		DSAPublicKey dkey = (DSAPublicKey) o;

		DSAParams dparams = dkey.getParams();
		if (!this.params.getP().equals(dparams.getP())) { return false; }

		if (!this.params.getG().equals(dparams.getG())) { return false; }

		if (!this.params.getQ().equals(dparams.getQ())) { return false; }

		return (this.y.equals(dkey.getY()));
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 *	Return the encoded of PublicKeyInfo.
	 */
	public byte[] getEncoded()
	{
		try
		{
			// The rebuild writes the algorithm identifier, the encoded parameters and the
			// DER-encoded y into keyInfo. Clearing modified afterwards lets later calls return
			// keyInfo.getEncoded() directly.
			if (modified)
			{
				AlgorithmParameters param = AlgorithmParameters.getInstance(
					paramAlgo, LordaraProvider.NAME);
				param.init(params);

				keyInfo.setAlgName(algorithmIdentifier);
				keyInfo.setAlgParameter(param.getEncoded());

				DEREncoder e = new DEREncoder();
				e.encodeInteger(y);
				keyInfo.setPublicKey(e.toByteArray());

				byte[] b = keyInfo.getEncoded();
				modified = false;

				return b;
			}
			else
				return keyInfo.getEncoded();
		}
		catch (Exception e)
		{
			// Encoding failures are not thrown; the stack trace is printed and null is returned.
			e.printStackTrace();
			return null;
		}
	}

	public String getFormat()
	{
		return format;
	}

	public DSAParams getParams()
	{
		return params;
	}

	public BigInteger getY()
	{
		return y;
	}

	/**
	 * Uses y alone, which stays consistent with equals because equal keys always have equal y; a
	 * key without y hashes to 0.
	 */
	public int hashCode()
	{
		if (this.y != null)
			return this.y.hashCode();
		return 0;
	}

	static Class parameterSpecClass = null;
	private static final String parameterSpecClassName;
	private static final String expectedAlgorithmId;
	private static final String algorithmIdentifier;
	private static final String algorithm;
	private static final String format;
	private static final String paramAlgo;

	/**
	 * Runs once at class load. paramAlgo reuses the algorithm value, so the same name selects both
	 * the key algorithm and the AlgorithmParameters implementation.
	 */
	static
	{
		parameterSpecClassName = decode("");
		expectedAlgorithmId = decode("");
		algorithmIdentifier = decode("");
		algorithm = decode("");
		format = decode("");
		paramAlgo = algorithm;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(String s)
	{
		char[] temps = s.toCharArray();
		int v = 0;
		do
		{
			// The position modulo 5 picks the XOR value, so character 5 uses the same value as
			// character 0.
			switch (v % 5)
			{
				case 0:
					temps[v] = (char) (temps[v] ^ 0x3C);
					break;
				case 1:
					temps[v] = (char) (temps[v] ^ 0x0E);
					break;
				case 2:
					temps[v] = (char) (temps[v] ^ 0x6C);
					break;
				case 3:
					temps[v] = (char) (temps[v] ^ 0x33);
					break;
				default:
					temps[v] = (char) (temps[v] ^ 0x6C);
					break;
			}
			v++;
		}
		while (temps.length > v);
		return new String(temps).intern();
	}
}
