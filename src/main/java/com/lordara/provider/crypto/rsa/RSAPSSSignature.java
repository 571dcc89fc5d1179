/*
 * Signs and verifies RSASSA-PSS by feeding message bytes into one digest, then encoding or
 * checking the padded block around a Bouncy Castle blinded RSA engine. One of the two init methods
 * must run before update, sign or verify. Init builds the engine for the key's direction, records
 * the modulus size that fixes the encoded length, and resets the digest. Salt settings from an
 * RSAPSSParameterSpec are kept across later inits.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.RSA;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.engines.RSABlindedEngine;

/**
 * RSASSA-PSS (PKCS #1 v2.2, RFC 8017 section 8.1) with MGF1 over the same digest. The salt is
 * the one an RSAPSSParameterSpec gives, or random bytes of its size (20 by default). The RSA
 * operation is handed on to Bouncy Castle, the encoding to EMSAPSSCodec.
 */
public class RSAPSSSignature extends Signature {

    /**
     * Also handed to EMSAPSSCodec, but only after digest() has taken the message hash and reset
     * it.
     */
    private final MessageDigest md;
    /**
     * Bytes of random salt when signing without a fixed salt, and the salt length the decoder
     * expects when verifying; 20 until a spec sets it.
     */
    private int saltLength = 20;
    /**
     * A fixed salt from the spec, used for every signature; null means a fresh random salt per
     * signature.
     */
    private byte[] salt;
    private RSABlindedEngine engine;
    /**
     * emBits is this minus one, so a 2048-bit key gives a 2047-bit encoded message held in 256
     * bytes.
     */
    private int modulusBits;

    public RSAPSSSignature(MessageDigest md) {
        super(md.getAlgorithm() + "withRSAPSS");
        this.md = md;
    }

    public RSAPSSSignature(String hashAlgorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        this(MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME));
    }

    protected void _engineSetParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof RSAPSSParameterSpec)) {
            throw new InvalidAlgorithmParameterException("RSAPSSParameterSpec expected");
        }
        RSAPSSParameterSpec spec = (RSAPSSParameterSpec) params;
        // Cloned so later writes to the array the spec returned don't change the salt used here.
        salt = spec.getSalt() == null ? null : (byte[]) spec.getSalt().clone();
        saltLength = spec.getSize();
    }

    /**
     * Shared by both init paths; a new engine each time means a signer re-initialised to verify
     * does not keep its old key or direction, and the reset drops bytes fed before init.
     */
    private void init(boolean forSigning, java.security.Key key) throws InvalidKeyException {
        engine = new RSABlindedEngine();
        engine.init(forSigning, RSA.keyParameter(key));
        // Both callers have checked for RSAPrivateKey or RSAPublicKey, and both extend RSAKey.
        modulusBits = ((RSAKey) key).getModulus().bitLength();
        md.reset();
    }

    protected void _engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof RSAPrivateKey)) {
            throw new InvalidKeyException("not an RSA private key");
        }
        init(true, privateKey);
    }

    protected void _engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof RSAPublicKey)) {
            throw new InvalidKeyException("not an RSA public key");
        }
        init(false, publicKey);
    }

    protected void _engineUpdate(byte b) {
        md.update(b);
    }

    protected void _engineUpdate(byte[] b, int off, int len) {
        md.update(b, off, len);
    }

    protected byte[] _engineSign() throws SignatureException {
        // digest() also resets md, so the next signature starts from an empty hash.
        byte[] mHash = md.digest();
        byte[] s = salt;
        if (s == null) {
            // A size of 0 gives an empty salt; the random source from init is used when present,
            // else a new SecureRandom.
            s = new byte[saltLength];
            (appRandom != null ? appRandom : new SecureRandom()).nextBytes(s);
        }
        try {
            // Encoding to modulusBits - 1 bits keeps the block's integer value below the modulus;
            // any runtime failure in encoding or RSA becomes a SignatureException with the same
            // message.
            byte[] em = new EMSAPSSCodec(md).encode(mHash, modulusBits - 1, s);
            return engine.processBlock(em, 0, em.length);
        } catch (RuntimeException e) {
            throw new SignatureException(e.getMessage());
        }
    }

    protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
        byte[] mHash = md.digest();
        int emBits = modulusBits - 1;
        // Bytes for emBits, rounded up: 2047 bits gives (2047 + 7) / 8 = 256, and a 2049-bit
        // modulus gives emBits 2048 and emLen 256.
        int emLen = (emBits + 7) / 8;
        byte[] m;
        try {
            // Any runtime failure in the RSA operation is reported as a failed check, not an
            // exception.
            m = engine.processBlock(sigBytes, 0, sigBytes.length);
        } catch (RuntimeException e) {
            return false;
        }
        // A result longer than emLen cannot hold an emBits-bit encoded message, e.g. a full
        // 257-byte value for a 2049-bit modulus.
        if (m.length > emLen) {
            return false;
        }
        byte[] em = new byte[emLen];
        // Right-aligns the result with leading zeros because the engine output may be shorter; a
        // 255-byte result for emLen 256 lands at offset 1.
        System.arraycopy(m, 0, em, emLen - m.length, m.length);
        return new EMSAPSSCodec(md).decode(mHash, em, emBits, saltLength);
    }

    protected void _engineSetParameter(String param, Object value) {
        // String-keyed parameters are not supported; every call throws with the parameter name.
        throw new InvalidParameterException(param);
    }

    protected Object _engineGetParameter(String param) {
        throw new InvalidParameterException(param);
    }
}
