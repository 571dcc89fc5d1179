package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAKeyPairGenerator extends KeyPairGenerator
{

	int keySize = 1024; // The default key size

	BigInteger prime; // p

	BigInteger subprime; // q

	BigInteger generator; // g

	SecureRandom random;

	boolean needsParamGen;

	static Class paramSpecClass;

	// Constructs a new DSAKeyPairGenerator.
	public DSAKeyPairGenerator()
	{
		super(strings[1]);
	}

	// Sets the key size; the domain parameters are generated on the next
	// call to generateKeyPair.
	@Override
	public void initialize(int keySize)
	{
		this.keySize = keySize;
		this.needsParamGen = true;
		this.random = new SecureRandom();
	}

	// This method is the same as the above, except for the source of
	// randomness.
	@Override
	public void initialize(int keySize, SecureRandom random)
	{
		this.keySize = keySize;
		this.needsParamGen = true;
		this.random = random;
	}

	// This method is called by the application to initialize the key pair
	// generator at the specified parameters. In initialization, the
	// application specifies the prime p, the subprime q, and base g.
	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException
	{
		if (params instanceof DSAParameterSpec)
		{
			needsParamGen = false;
			DSAParameterSpec paramSpec = (DSAParameterSpec) params;
			this.prime = paramSpec.getP();
			this.subprime = paramSpec.getQ();
			this.generator = paramSpec.getG();
			this.random = random;
		}
		else
		{
			throw new InvalidAlgorithmParameterException();
		}
	}

	// Draws random blocks until the hashed value lies in (0, q).
	private BigInteger randomExponent(SecureRandom random, BigInteger q)
	{
		BigInteger exponent;

		do
		{
			int randomValue[] = new int[20];
			for (int i = 0; i < 20; i++)
			{
				randomValue[i] = random.nextInt();
			}
			exponent = hashModQ(randomValue, q);
		}
		while (exponent.signum() <= 0 || exponent.compareTo(q) >= 0);

		return exponent;
	}

	// Hashes the given block and reduces the 160-bit result modulo q.
	private BigInteger hashModQ(int[] randomValue, BigInteger q)
	{
		// Hash state, starting from the hash's initial value
		int h[] = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };

		// Compresses the given block into the hash state h.
		HAS160.processBlock(h, randomValue);

		// Byte array is hashed value. Size is 160 bits.
		byte[] byteExponent = new byte[20];
		for (int i = 0; i < 5; i++)
		{
			int temp = h[i];
			for (int j = 0; j < 4; j++)
			{
				byteExponent[i * 4 + j] = (byte) (temp >>> (24 - j * 8));
			}
		}
		return (new BigInteger(1, byteExponent)).mod(q);
	}

	// This method generates a key pair.
	@Override
	public KeyPair generateKeyPair()
	{
		if (random == null) random = new SecureRandom();

		// If the domain params (p,q,g) are not given or a key size was set,
		// generate them.
		if (prime == null || subprime == null || generator == null || needsParamGen)
		{
			// set prime, subprime, generator
			AlgorithmParameterGenerator paramGen;
			try
			{
				paramGen = AlgorithmParameterGenerator.getInstance(strings[1],
					LordaraProvider.NAME);
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IllegalStateException(strings[0]);
			}
			catch (NoSuchProviderException e)
			{
				throw new IllegalStateException(strings[0]);
			}
			paramGen.init(keySize, random);
			try
			{
				AlgorithmParameters algParam = paramGen.generateParameters();
				Class c = null;
				if (paramSpecClass == null)
				{
					try
					{
						c = Class.forName(strings[2]);
					}
					catch (ClassNotFoundException e)
					{
						NoClassDefFoundError ncdfe = new NoClassDefFoundError();
						ncdfe.initCause(e);
						throw ncdfe;
					}
					paramSpecClass = c;
				}
				DSAParameterSpec paramSpec = (DSAParameterSpec) algParam
					.getParameterSpec(paramSpecClass);
				this.prime = paramSpec.getP();
				this.subprime = paramSpec.getQ();
				this.generator = paramSpec.getG();
			}
			catch (InvalidParameterSpecException e)
			{
				throw new RuntimeException(e.getMessage());
			}
		}

		BigInteger q = subprime;
		BigInteger p = prime;
		BigInteger g = generator;

		// priv x, pub Y
		BigInteger x = randomExponent(random, q);
		BigInteger y = generateY(g, x, p, q);

		try
		{
			DSAPrivateKeyImpl priv = new DSAPrivateKeyImpl(x, p, q, g);
			DSAPublicKeyImpl pub = new DSAPublicKeyImpl(y, p, q, g);
			return new KeyPair(pub, priv);
		}
		catch (InvalidKeyException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	// Generates the value y which is equivalent to g**a mod p and returns the
	// BigInteger
	// value of y.
	//
	// pub = g^priv mod p
	public BigInteger generateY(BigInteger g, BigInteger a, BigInteger p, BigInteger q)
	{
		return g.modPow(a, p);
	}

	static private final String strings[];
	static
	{
		String as[] = new String[3];
		char ac[] = "".toCharArray();
		if (ac.length <= 1 || ac.length > 0)
		{
			int i = 0;
			do
			{
				int k;
				char c1 = ac[i];
				k = i % 5;
				ac[i] = (char) (c1 ^ (k == 0 ? 84 : k != 1 ? k != 2 ? k != 3 ? 57 : 69 : 97 : 35));
				i++;
			}
			while (ac.length > i);
		}
		as[0] = (new String(ac)).intern();
		char ac1[] = "".toCharArray();
		if (ac1.length <= 1 || ac1.length > 0)
		{
			int j = 0;
			do
			{
				int l;
				char c2 = ac1[j];
				l = j % 5;
				ac1[j] = (char) (c2 ^ (l == 0 ? 84 : l != 1 ? l != 2 ? l != 3 ? 57 : 69 : 97 : 35));
				j++;
			}
			while (ac1.length > j);
		}
		as[1] = (new String(ac1)).intern();
		char ac2[] = "".toCharArray();
		if (ac2.length <= 1 || ac2.length > 0)
		{
			int k = 0;
			do
			{
				int i1;
				char c3 = ac2[k];
				i1 = k % 5;
				ac2[k] = (char) (c3 ^ (i1 == 0 ? 84 : i1 != 1 ? i1 != 2 ? i1 != 3 ? 57 : 69 : 97 : 35));
				k++;
			}
			while (ac2.length > k);
		}
		as[2] = (new String(ac2)).intern();
		strings = as;
	}
}
