package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * KCDSA signatures (TTAK.KO-12.0001/R2) over the named digest of this provider:
 * Z = y mod 2^l (l = the digest's block length), R = h(W = g^k mod p) and H = h(Z || M), both
 * cut to the bit length of q, E = (R xor H) mod q, S = x(k - E) mod q. Verification recomputes
 * W' = y^S g^E mod p. The value is a KCDSASignedData.
 */
public class KCDSA extends Signature {

	/** Kept false. */
	public static boolean singlePass = false;

	private final MessageDigest digest;
	private KCDSAParams params;
	private BigInteger x;
	private BigInteger y;

	public KCDSA(String hashAlgorithm) {
		super(hashAlgorithm + "withKCDSA");
		try {
			digest = MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME);
		} catch (Exception e) {
			throw new RuntimeException("no digest " + hashAlgorithm, e);
		}
	}

	/** Z: the low l bytes of y, l the digest's block length (64, or 128 for SHA-384/512). */
	private byte[] zValue() {
		int l = digest.getDigestLength() > 32 ? 128 : 64;
		return toBytes(y, l);
	}

	/** I2OSP: v as exactly len big-endian bytes (the low bytes if v is longer). */
	private static byte[] toBytes(BigInteger v, int len) {
		byte[] raw = v.toByteArray();
		byte[] out = new byte[len];
		if (raw.length >= len)
			System.arraycopy(raw, raw.length - len, out, 0, len);
		else
			System.arraycopy(raw, 0, out, len - raw.length, raw.length);
		return out;
	}

	/** A hash cut to the bit length of q (its rightmost bytes). */
	private byte[] truncate(byte[] hash) {
		int qLen = (params.getQ().bitLength() + 7) / 8;
		if (hash.length <= qLen)
			return hash;
		byte[] out = new byte[qLen];
		System.arraycopy(hash, hash.length - qLen, out, 0, qLen);
		return out;
	}

	private BigInteger eValue(byte[] r, byte[] h) {
		byte[] e = new byte[r.length];
		for (int i = 0; i < e.length; i++)
			e[i] = (byte) (r[i] ^ h[i]);
		return new BigInteger(1, e).mod(params.getQ());
	}

	private byte[] rValue(BigInteger w) {
		int pLen = (params.getP().bitLength() + 7) / 8;
		return truncate(digest.digest(toBytes(w, pLen)));
	}

	protected void _engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (!(privateKey instanceof KCDSAPrivateKey))
			throw new InvalidKeyException("not a KCDSA private key");
		KCDSAPrivateKey key = (KCDSAPrivateKey) privateKey;
		params = key.getParams();
		x = key.getX();
		y = key.getY();
		digest.reset();
		digest.update(zValue());
	}

	protected void _engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		if (!(publicKey instanceof KCDSAPublicKey))
			throw new InvalidKeyException("not a KCDSA public key");
		KCDSAPublicKey key = (KCDSAPublicKey) publicKey;
		params = key.getParams();
		x = null;
		y = key.getY();
		digest.reset();
		digest.update(zValue());
	}

	protected void _engineUpdate(byte b) {
		digest.update(b);
	}

	protected void _engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	protected byte[] _engineSign() throws SignatureException {
		if (x == null)
			throw new SignatureException("not initialized for signing");
		byte[] h = truncate(digest.digest());
		BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
		SecureRandom random = appRandom != null ? appRandom : new SecureRandom();
		try {
			while (true) {
				BigInteger k = new BigInteger(q.bitLength(), random);
				if (k.signum() == 0 || k.compareTo(q) >= 0)
					continue;
				byte[] r = rValue(g.modPow(k, p));
				BigInteger s = x.multiply(k.subtract(eValue(r, h))).mod(q);
				if (s.signum() != 0)
					return new KCDSASignedData(r, s).getEncoded();
			}
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		} finally {
			digest.update(zValue());
		}
	}

	protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
		byte[] h = truncate(digest.digest());
		try {
			KCDSASignedData sig;
			try {
				sig = new KCDSASignedData(sigBytes);
			} catch (Exception e) {
				throw new SignatureException("bad KCDSA signature encoding: " + e);
			}
			BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
			byte[] r = sig.getR();
			BigInteger s = sig.getS();
			if (r == null || r.length != h.length || s == null || s.signum() <= 0 || s.compareTo(q) >= 0)
				return false;
			BigInteger w = y.modPow(s, p).multiply(g.modPow(eValue(r, h), p)).mod(p);
			return MessageDigest.isEqual(r, rValue(w));
		} finally {
			digest.update(zValue());
		}
	}

	protected void _engineSetParameter(String param, Object value) {
		throw new InvalidParameterException(param);
	}

	protected Object _engineGetParameter(String param) {
		throw new InvalidParameterException(param);
	}
}
