/*
 * Holds a KCDSA public key as the value y plus domain parameters p, q and g, and converts it to
 * and from a DER-encoded public key info structure. Keys built from numbers and keys decoded from
 * bytes both start with the encoding marked pending. The first getEncoded call then writes the
 * algorithm name, the encoded parameters and y as a DER integer into publicKeyInfo, and returns
 * that stored encoding on later calls. zeroize clears y and marks the encoding pending again.
 * Fixed names come from the strings table, which is built once when the class loads.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * KCDSA 공개키를 다루는 클래스.
 * 
 */
public final class KCDSAPublicKeyImpl implements Zeroizable, KCDSAPublicKey {
	
	/**
	 * When true, getEncoded rebuilds publicKeyInfo from paramSpec and publicY; when false,
	 * publicKeyInfo already holds the current encoding.
	 */
	private boolean encodingPending = false;
	private PublicKeyInfo publicKeyInfo;

	private KCDSAParameterSpec paramSpec;
	private BigInteger publicY;

	/**
	 * 기본 생성자.
	 */
	public KCDSAPublicKeyImpl() {
		// paramSpec and publicY stay null here and nothing is pending, so getEncoded returns
		// whatever publicKeyInfo itself encodes.
		publicKeyInfo = new PublicKeyInfo();
	}

	/**
	 * 공개키 파라미터를 입력 받아서 생성하는 생성자.
	 * 
	 * @param y
	 *            <code>BigInteger</code> 공개키 y.
	 * @param p
	 *            <code>BigInteger</code> 소수 p.
	 * @param q
	 *            <code>BigInteger</code> 소수 q.
	 * @param g
	 *            <code>BigInteger</code> 값 g.
	 */
	public KCDSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q,
			BigInteger g) {
		publicY = y;
		paramSpec = new KCDSAParameterSpec(p, q, g);
		publicKeyInfo = new PublicKeyInfo();
		encodingPending = true;
	}

	/**
	 * DER 인코딩된 공개키를 입력 받아서 생성하는 생성자.
	 * 
	 * @param encodedKey
	 *            <code>byte[]</code> DER 인코딩된 공개키.
	 * @throws InvalidKeyException
	 *             디코딩 실패했을 때.
	 */
	public KCDSAPublicKeyImpl(byte[] encodedKey) throws InvalidKeyException {
		try {
			publicKeyInfo = new PublicKeyInfo(encodedKey);

			String algoName = publicKeyInfo.getAlg();

			// Only the algorithm named by strings[1] is accepted; any other produces an
			// InvalidKeyException with message strings[4].
			if (!algoName.equals(strings[1])) {
				throw new InvalidKeyException(strings[4]);
			}

			AlgorithmParameters param = AlgorithmParameters.getInstance(
					OIDDictionary.getNamebyOID(algoName),
					LordaraProvider.NAME);
			param.init(publicKeyInfo.getAlgParameter());

			// The parameter spec class is loaded by name only once and then cached in the static
			// specClass, which all instances share.
			Class classObject = specClass;

			if (classObject == null) {
				try {
					classObject = Class.forName(strings[3]);
				} catch (ClassNotFoundException notFound) {
					throw (NoClassDefFoundError) new NoClassDefFoundError()
							.initCause(notFound);
				}
				specClass = classObject;
			}
			paramSpec = (KCDSAParameterSpec) param.getParameterSpec(classObject);

			DERDecoder decoder = new DERDecoder(publicKeyInfo
					.getPublicKeyAsByteArray());
			publicY = decoder.decodeInteger();
			// Pending is set even though publicKeyInfo came from the input, so getEncoded
			// re-encodes from the decoded values instead of returning the parsed structure.
			encodingPending = true;
		} catch (final Exception e) {
			// Each Exception from decoding or parameter lookup becomes an InvalidKeyException that
			// keeps only the message; the NoClassDefFoundError above is an Error and is not caught
			// here.
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public String getAlgorithm() {
		return strings[2];
	}

	public byte[] getEncoded() {
		try {
			if (!encodingPending) {
				return publicKeyInfo.getEncoded();
			}

			AlgorithmParameters param = AlgorithmParameters.getInstance(
					strings[2], LordaraProvider.NAME);
			param.init(paramSpec);
			publicKeyInfo.setAlgName(strings[1]);
			publicKeyInfo.setAlgParameter(param.getEncoded());
			DEREncoder encoder = new DEREncoder();
			encoder.encodeInteger(publicY);
			byte[] ba = encoder.toByteArray();
			publicKeyInfo.setPublicKey(ba);
			byte[] encodedKey = publicKeyInfo.getEncoded();

			encodingPending = false;

			return encodedKey;
		} catch (final Exception e) {
			// On failure the stack trace is printed and null is returned; encodingPending stays
			// true, so the next call tries the rebuild again.
			e.printStackTrace();
		}
		return null;
	}

	public String getFormat() {
		return strings[0];
	}

	public KCDSAParams getParams() {
		return paramSpec;
	}

	public BigInteger getY() {
		return publicY;
	}

	public void zeroize() {
		// Only y is cleared; paramSpec and the fields already written into publicKeyInfo keep
		// their values until the next getEncoded rebuild.
		publicY =
				BigInteger.ZERO;
		encodingPending = true;
	}
	
	static Class specClass;
	
	/**
	 * Index 0 is returned by getFormat, 1 is the accepted algorithm identifier, 2 is the algorithm
	 * and parameters name, 3 is the spec class name, and 4 is the mismatch message.
	 */
	private static final String[] strings;
	static {    
		String[] string = new String[5];

		char[] ac = "".toCharArray();
		for (int i = 0, j = ac.length; i < j || j == 0; i++) {
			ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 13
					: 26
					: 126
					: 33
					: 45));
			if (j == 0) {
				i = j;
			}
		}
		string[0] = new String(ac).intern();

		ac = "".toCharArray();
		for (int i = 0, j = ac.length; i < j || j == 0; i++) {
			ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 13
					: 26
					: 126
					: 33
					: 45));
			if (j == 0) {
				i = j;
			}
		}
		string[1] = new String(ac).intern();

		ac = "".toCharArray();
		for (int i = 0, j = ac.length; i < j || j == 0; i++) {
			ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 13
					: 26
					: 126
					: 33
					: 45));
			if (j == 0) {
				i = j;
			}
		}
		string[2] = new String(ac).intern();

		ac = "".toCharArray();
		for (int i = 0, j = ac.length; i < j || j == 0; i++) {
			ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 13
					: 26
					: 126
					: 33
					: 45));
			if (j == 0) {
				i = j;
			}
		}
		string[3] = new String(ac).intern();

		ac = "".toCharArray();
		for (int i = 0, j = ac.length; i < j || j == 0; i++) {
			ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 13
					: 26
					: 126
					: 33
					: 45));
			if (j == 0) {
				i = j;
			}
		}
		string[4] = new String(ac).intern();

		strings = string;
	}
}
