/*
 * Holds a KCDSA private value x, its public value y and the domain parameters p, q and g, and
 * turns them to and from a PKCS #8 PrivateKeyInfo. In that encoding the algorithm parameters are
 * the DER SEQUENCE of p, q and g, and the private key is the DER INTEGER x. Because y is left out
 * of the encoding, the decoding constructor derives it again as g raised to the inverse of x mod
 * q, mod p. KCDSA reads x, y and the parameters through the interface getters when it signs and
 * verifies.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.InvalidKeyException;

/**
 * A KCDSA private key x with its public value y = g^(x^-1) mod p. Encoded as PKCS #8: algorithm
 * KCDSA with parameters SEQUENCE { p, q, g }, private key INTEGER x.
 */
public final class KCDSAPrivateKeyImpl implements KCDSAPrivateKey {

	/** KCDSA (KISA, id-kcdsa1). */
	static final String KCDSA_OID = "1.2.410.200004.1.21";

	private final BigInteger x;
	private final BigInteger y;
	private final KCDSAParameterSpec paramSpec;

	public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
		this.x = x;
		this.y = y;
		this.paramSpec = new KCDSAParameterSpec(p, q, g);
	}

	/**
	 * From a key generation; the generation seeds are not kept.
	 *
	 * @throws InvalidKeyException if x is not in [1, q-1]
	 */
	public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g,
			byte[] seed, byte[] hashSeed) throws InvalidKeyException {
		// The range check runs after the fields are set, so an x of 0, or of q or more, is
		// rejected by throwing from the constructor. The two seed arrays are accepted but never
		// read.
		this(x, y, p, q, g);
		if (x.signum() <= 0 || x.compareTo(q) >= 0) {
			throw new InvalidKeyException("KCDSA private value out of range");
		}
	}

	/** From its PKCS #8 encoding; y is recomputed from x. */
	public KCDSAPrivateKeyImpl(byte[] encoded) throws InvalidKeyException {
		try {
			PrivateKeyInfo info = new PrivateKeyInfo(encoded);
			if (!KCDSA_OID.equals(info.getAlgorithm())) {
				throw new InvalidKeyException("not a KCDSA key: " + info.getAlgorithm());
			}
			DERDecoder params = new DERDecoder(info.getParameters());
			int seq = params.decodeSequence();
			BigInteger p = params.decodeInteger();
			BigInteger q = params.decodeInteger();
			BigInteger g = params.decodeInteger();
			params.endOf(seq);
			this.paramSpec = new KCDSAParameterSpec(p, q, g);
			this.x = new DERDecoder(info.getPrivateKey()).decodeInteger();
			// modInverse throws ArithmeticException when x has no inverse mod q, for instance x =
			// 0, and the general catch below turns that into an InvalidKeyException.
			this.y = g.modPow(x.modInverse(q), p);
		} catch (InvalidKeyException e) {
			// Rethrown as it is, so the wrong-algorithm message is not wrapped a second time by
			// the general catch.
			throw e;
		} catch (Exception e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public String getAlgorithm() {
		return "KCDSA";
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded() {
		try {
			DEREncoder params = new DEREncoder();
			int seq = params.encodeSequence();
			params.encodeInteger(paramSpec.getP());
			params.encodeInteger(paramSpec.getQ());
			params.encodeInteger(paramSpec.getG());
			params.endOf(seq);
			DEREncoder value = new DEREncoder();
			value.encodeInteger(x);
			PrivateKeyInfo info = new PrivateKeyInfo();
			info.setPrivateKeyAlgorithm(new AlgorithmID(KCDSA_OID, params.toByteArray()));
			info.setPrivateKey(value.toByteArray());
			return info.getEncoded();
		} catch (Exception e) {
			// Any failure while encoding gives null rather than an exception, so callers must
			// check the result.
			return null;
		}
	}

	public BigInteger getX() {
		return x;
	}

	public BigInteger getY() {
		return y;
	}

	public KCDSAParams getParams() {
		return paramSpec;
	}
}
