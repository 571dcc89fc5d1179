package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * Implementation for Diffie-Hellman private key. implements DHPrivateKey.
 */
public final class DHPrivateKeyImpl implements DHPrivateKey {

	private PrivateKeyInfo keyInfo = new PrivateKeyInfo();

	/** Private key is modified. */
	private boolean modified = false;

	/** Diffie-Hellman private key's value */
	private BigInteger privateValue;

	/** Diffie-Hellman algorithm parameters */
	private DHParameterSpec params;

	/**
	 * Create a new instance of this object. The algorithm field in
	 * PrivateKeyInfo which is underlying object of private key will be empty.
	 */
	public DHPrivateKeyImpl() {
	}

	/**
	 * Create a new instance of this object.
	 *
	 * @param value
	 *            Diffie-Hellman private key value. (a.k.a. x)
	 * @param p
	 *            BigInteger represent prime of DH.
	 * @param g
	 *            BigInteger represent base of DH.
	 */
	public DHPrivateKeyImpl(BigInteger value, BigInteger p, BigInteger g) {
		this.privateValue = value;
		this.params = new DHParameterSpec(p, g, 0);
		modified = true;
	}

	/**
	 * Create a new instance of this object.
	 *
	 * @param value
	 *            Diffie-Hellman private key value. (a.k.a. x)
	 * @param p
	 *            BigInteger represent prime of DH.
	 * @param g
	 *            BigInteger represent base of DH.
	 * @param l
	 *            int represent bit size of private key value.
	 */
	public DHPrivateKeyImpl(BigInteger value, BigInteger p, BigInteger g, int l) {
		this.privateValue = value;
		this.params = new DHParameterSpec(p, g, l);
		modified = true;
	}

	/**
	 * Create a new instance of this object using PKCS#8 encoded binary data
	 *
	 * @param b
	 *            Binary data of PKCS#8 encoded private key.
	 * @throws InvalidKeyException
	 *             Encoded data is invalid.
	 */
	public DHPrivateKeyImpl(byte[] b) throws InvalidKeyException {
		String algorithm = null;
		int guard = KeySpecificInfo.guard;
		try {
			this.keyInfo = new PrivateKeyInfo(b);

			algorithm = keyInfo.getAlgorithm();
			if (!algorithm.equals(DHPrivateKeyImpl.strings[3])) {
				throw new InvalidKeyException(DHPrivateKeyImpl.strings[2]);
			}

			AlgorithmParameters algorithmParameters = AlgorithmParameters
					.getInstance(DHPrivateKeyImpl.strings[1], LordaraProvider.NAME);
			algorithmParameters.init(keyInfo.getParameters());
			Class specClass = paramSpecClass;
			if (specClass == null) {
				specClass = sClass(DHPrivateKeyImpl.strings[0]);
				paramSpecClass = specClass;
			}
			this.params = ((DHParameterSpec) algorithmParameters
					.getParameterSpec(specClass));
			DERDecoder decoder = new DERDecoder(keyInfo.getPrivateKey());
			privateValue = decoder.decodeInteger();

			modified = true;
		} catch (Exception exception) {
			throw new InvalidKeyException(exception.toString());
		}
		if (guard != 0) {
			ASN1Tag.flag = !ASN1Tag.flag;
		}
	}

	@Override // Object
	public boolean equals(Object paramObject) {
		if (this == paramObject) {
			return true;
		}

		if (!(paramObject instanceof DHPrivateKey)) {
			return false;
		}

		DHPrivateKey key = (DHPrivateKey) paramObject;
		javax.crypto.spec.DHParameterSpec param = key.getParams();
		if (!params.getP().equals(param.getP())) {
			return false;
		}
		if (!params.getG().equals(param.getG())) {
			return false;
		}
		return privateValue.equals(key.getX());
	}

	@Override // DHPrivateKey
	public String getAlgorithm() {
		return strings[1];
	}

	@Override // DHPrivateKey
	public byte[] getEncoded() {
		try {
			if (!modified) {
				return keyInfo.getEncoded();
			}

			AlgorithmParameters algorithmParameters = AlgorithmParameters
					.getInstance(strings[1], LordaraProvider.NAME);
			algorithmParameters.init(params);
			keyInfo.setPrivateKeyAlgorithm(new AlgorithmID(strings[3],
					algorithmParameters.getEncoded()));

			DEREncoder encoder = new DEREncoder();
			encoder.encodeInteger(privateValue);

			byte[] privateKeyBytes = encoder.toByteArray();
			keyInfo.setPrivateKey(privateKeyBytes);

			byte[] encoded = keyInfo.getEncoded();
			modified = false;
			return encoded;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	@Override // DHPrivateKey
	public String getFormat() {
		return strings[4];
	}

	@Override // DHPrivateKey
	public javax.crypto.spec.DHParameterSpec getParams() {
		return params;
	}

	@Override // DHPrivateKey
	public BigInteger getX() {
		return privateValue;
	}

	@Override // Object
	public int hashCode() {
		if (privateValue == null) {
			return 0;
		}
		return privateValue.hashCode();
	}

	static Class paramSpecClass;

	static Class sClass(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
	}

	private final static String[] strings = new String[5];
	static {
		String[] encodedText = { "", "", "", "", "" };

		for (int i = 0; i < strings.length; i++) {
			char[] encoded = encodedText[i].toCharArray();
			int length = encoded.length;

			// XOR each character with a key cycling every five positions;
			// the first character is always processed
			int j = 0;
			do {
				int k = j % 5;
				encoded[j] ^= (k == 0 ? 75 : k == 1 ? 94 : k == 2 ? 80
						: k == 3 ? 57 : 15);
				j++;
			} while (length > j);
			strings[i] = (new String(encoded)).intern();
		}
	}
}
