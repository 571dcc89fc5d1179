/*
 * Implements a DSA Signature engine that uses the bytes given to update directly as the message
 * value, without hashing them. Initialising takes x or y from the key and loads p, q and g.
 * Signing draws a fresh random k, computes r and s, and returns them DER-encoded through
 * DSASignedData. Verifying decodes r and s, checks their range and recomputes r from the public
 * key. The random source is chosen lazily, preferring the one passed to initSign.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Tag;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class NonHashedDSA extends Signature {
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;
	private BigInteger y;
	private BigInteger x;
	private SecureRandom random;
	private SecureRandom userRandom;
	/**
	 * Holds only the slice from the latest array update; each update replaces it rather than
	 * appending.
	 */
	private byte[] data = null;

	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException(messages[0]);
	}

	/**
	 * Accepts only a DSAPrivateKey, taking its x and its domain parameters.
	 */
	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if ((key instanceof DSAPrivateKey)) {
			DSAPrivateKey dsaKey = (DSAPrivateKey) key;
			this.x = dsaKey.getX();
			initParams(dsaKey.getParams());
		} else {
			throw new InvalidKeyException(messages[7] + key);
		}
	}

	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if ((key instanceof DSAPublicKey)) {
			DSAPublicKey dsaKey = (DSAPublicKey) key;
			this.y = dsaKey.getY();
			initParams(dsaKey.getParams());
		} else {
			throw new InvalidKeyException(messages[4] + key);
		}
	}

	protected void engineSetParameter(String param, Object value) {
		throw new InvalidParameterException(messages[0]);
	}

	/**
	 * The room check compares the combined two's-complement lengths of r and s with the space
	 * after offset. The returned count is the length of the DER encoding actually copied.
	 */
	protected int engineSign(byte[] signature, int offset, int len)
			throws SignatureException {
		int count = DSASignedData.mode;

		BigInteger hash = hashValue();
		BigInteger k = generateK(q);

		BigInteger r = computeR(g, k, p, q);
		BigInteger s = computeS(k, hash, x, r, q);
		byte[] rBytes = r.toByteArray();
		byte[] sBytes = s.toByteArray();
		int rawSignLen;
		if (rBytes.length + sBytes.length <= signature.length - offset) {
			try {
				byte[] encoded = new DSASignedData(r, s).getEncoded();
				System.arraycopy(encoded, 0, signature, offset, encoded.length);
				rawSignLen = encoded.length;
			} catch (Exception e) {
				throw new SignatureException(messages[1]);
			}
		} else {
			throw new SignatureException(messages[2]);
		}

		if (count != 0)
			ASN1Tag.flag = (!ASN1Tag.flag);
		return rawSignLen;
	}

	protected byte[] engineSign() throws SignatureException {
		try {
			BigInteger hash = hashValue();
			BigInteger k = generateK(q);
			BigInteger r = computeR(g, k, p, q);
			BigInteger s = computeS(k, hash, x, r, q);

			DSASignedData signedData = new DSASignedData(r, s);

			return signedData.getEncoded();
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean engineVerify(byte[] signed) throws SignatureException {
		BigInteger r = null;
		BigInteger s = null;
		try {
			DSASignedData signedData = new DSASignedData(signed);

			r = signedData.getR();
			s = signedData.getS();
		} catch (Exception e) {
			// Any decoding failure becomes a SignatureException with a fixed message.
			throw new SignatureException(messages[5]);
		}

		// r and s must lie in 1..q-1, and null fails too. Out-of-range values return false instead
		// of reaching modInverse.
		if (!isInRange(r, this.q) || !isInRange(s, this.q)) {
			return false;
		}

		// Worked example with p=23, q=11, g=4, x=3, y=18, hash=5, r=8, s=1. This gives w=1, u1=5
		// and u2=8. Then 4^5·18^8 mod 23 = 12·16 mod 23 = 8, and 8 mod 11 = 8, which equals r, so
		// the signature verifies.
		BigInteger hash = hashValue();

		BigInteger w = invert(s, q);
		BigInteger u1 = multiplyMod(hash, w, q);
		BigInteger u2 = multiplyMod(r, w, q);

		BigInteger calculatedR = dualModExp(this.g, u1, this.y, u2, this.p, this.q);

		return isEqual(r, calculatedR);
	}

	/**
	 * Single-byte updates always fail; only array updates are accepted.
	 */
	protected void engineUpdate(byte input) throws SignatureException {
		throw new SignatureException(messages[8]);
	}

	protected void engineUpdate(byte[] input, int offset, int length) {
		this.data = new byte[length];
		System.arraycopy(input, offset, this.data, 0, length);
	}

	protected void engineInitSign(PrivateKey key, SecureRandom random)
			throws InvalidKeyException {
		engineInitSign(key);
		this.userRandom = random;
	}

	/**
	 * Only a DSAParams spec is taken; it replaces p, q and g without touching x, y or the buffered
	 * data. It returns normally only when DSASignedData.mode is zero; every other path throws.
	 */
	protected void engineSetParameter(AlgorithmParameterSpec param)
			throws InvalidAlgorithmParameterException {
		if ((param instanceof DSAParams)) {
			DSAParams params = (DSAParams) param;
			loadParams(params);
			if (DSASignedData.mode == 0) {
				return;
			}
		}
		throw new InvalidAlgorithmParameterException();
	}

	public NonHashedDSA() {
		super(messages[6]);
	}

	/**
	 * The seed length rounds q's bit length up to whole bytes, so a 160-bit q gives 20 bytes and a
	 * 161-bit q gives 21. The bytes are read as unsigned, and candidates not below q are drawn
	 * again.
	 */
	private BigInteger generateK(BigInteger q) {
		byte[] seed = new byte[(q.bitLength() + 7) / 8];
		ensureRandom();
		BigInteger result;
		do {
			this.random.nextBytes(seed);
			result = new BigInteger(1, seed);
		} while (result.compareTo(q) != -1
				|| result.compareTo(new BigInteger("")) == 0);
		return result;
	}

	private BigInteger multiplyMod(BigInteger a, BigInteger b, BigInteger q) {
		return a.multiply(b).mod(q);
	}

	/**
	 * r = (g^k mod p) mod q; with the sample values above, 4^7 mod 23 = 8 and 8 mod 11 = 8.
	 */
	private BigInteger computeR(BigInteger g, BigInteger k, BigInteger p,
			BigInteger q) {
		return g.modPow(k, p).mod(q);
	}

	/**
	 * s = k^-1·(hash + x·r) mod q. For example, k=7 gives k^-1=8 mod 11, and 8·(5+3·8) = 232,
	 * which is 1 mod 11.
	 */
	private BigInteger computeS(BigInteger k, BigInteger hash, BigInteger x,
			BigInteger r, BigInteger q) {
		BigInteger t1 = hash.add(x.multiply(r));
		return k.modInverse(q).multiply(t1).mod(q);
	}

	/**
	 * The product is reduced mod p before mod q; reducing by q first would give a different value.
	 */
	private BigInteger dualModExp(BigInteger g, BigInteger u1, BigInteger y,
			BigInteger u2, BigInteger p, BigInteger q) {
		return g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q);
	}

	/**
	 * Clears buffered data so bytes from an earlier use are not processed under the new key.
	 */
	private void initParams(DSAParams params) {
		this.data = null;
		loadParams(params);
	}

	private boolean isEqual(BigInteger r, BigInteger calculatedR) {
		return calculatedR.compareTo(r) == 0;
	}

	private boolean isInRange(BigInteger value, BigInteger q) {
		return value != null && value.signum() > 0 && value.compareTo(q) < 0;
	}

	/**
	 * The bytes are read as an unsigned big-endian number. For example, 32 bytes with a 160-bit q
	 * shift right by 96 bits, while data shorter than q is not shifted.
	 */
	private BigInteger hashValue() {
		// a hash longer than q keeps its leftmost q-length bits
		return new BigInteger(1, this.data).shiftRight(Math.max(0, this.data.length * 8 - this.q.bitLength()));
	}

	private BigInteger invert(BigInteger value, BigInteger q) {
		return value.modInverse(q);
	}

	private void loadParams(DSAParams params) {
		this.p = params.getP();
		this.q = params.getQ();
		this.g = params.getG();
	}

	/**
	 * The source is fixed on the first call and reused afterwards. A user-supplied SecureRandom is
	 * kept only when DSASignedData.mode is zero; otherwise a new SecureRandom replaces it.
	 */
	private SecureRandom ensureRandom() {
		if (this.random == null) {
			if (this.userRandom != null) {
				this.random = this.userRandom;
				if (DSASignedData.mode == 0) {
					return this.random;
				}
			}
			this.random = new SecureRandom();
		}
		return this.random;
	}

	/**
	 * Always throws, so this engine cannot be cloned.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Nine texts picked by index for exception messages; index 6 is the algorithm name passed to
	 * the Signature constructor.
	 */
	private static final String[] messages;

	static {
		messages = new String[] { decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode("") };
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(String s) {
		char[] temps = s.toCharArray();
		int j = 0;
		do {
			switch (j % 5) {
			case 0:
				temps[j] = ((char) (temps[j] ^ 0x7));
				break;
			case 1:
				temps[j] = ((char) (temps[j] ^ 0x60));
				break;
			case 2:
				temps[j] = ((char) (temps[j] ^ 0xC));
				break;
			case 3:
				temps[j] = ((char) (temps[j] ^ 0x3F));
				break;
			default:
				temps[j] = ((char) (temps[j] ^ 0x73));
				break;
			}
			j++;
		} while (temps.length > j);
		return String.valueOf(temps).intern();
	}
}
