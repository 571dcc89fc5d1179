/*
 * Signs and verifies with RSA PKCS #1 v1.5. Updates feed the digest, and sign or verify finishes
 * it and wraps the hash in a DER DigestInfo. Signing then pads it and applies the private key;
 * verifying recovers and unpads the block with the public key and compares the two. Each init
 * builds a new Bouncy Castle PKCS1Encoding over a blinded RSA engine and resets the digest, so
 * init must come before update, sign or verify.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import com.lordara.provider.crypto.cipher.RSA;

/**
 * RSA signatures with PKCS #1 v1.5 padding (RSASSA-PKCS1-v1_5): the DigestInfo of the message
 * hash is padded with block type 1; the RSA operation is handed on to Bouncy Castle.
 */
public class RSAPKCS1v15Signature extends Signature {

    private final MessageDigest digest;
    private final String hashAlgorithm;
    private PKCS1Encoding engine;

    protected RSAPKCS1v15Signature(String algorithm, MessageDigest digest, String hashAlgorithm) {
        super(algorithm);
        this.digest = digest;
        // The name must be one that DigestInfo knows, such as SHA256 or SHA-256; otherwise sign
        // and verify throw IllegalArgumentException while building the DigestInfo.
        this.hashAlgorithm = hashAlgorithm;
    }

    /** Uses this provider's digest of the given name. */
    public RSAPKCS1v15Signature(String hashAlgorithm)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        this(hashAlgorithm + "withRSA", MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME),
                hashAlgorithm);
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPrivateKey)) {
            throw new InvalidKeyException("not an RSA private key");
        }
        engine = new PKCS1Encoding(new RSABlindedEngine());
        engine.init(true, RSA.keyParameter(key));
        digest.reset();
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException("not an RSA public key");
        }
        engine = new PKCS1Encoding(new RSABlindedEngine());
        engine.init(false, RSA.keyParameter(key));
        digest.reset();
    }

    protected void engineUpdate(byte b) {
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) {
        digest.update(b, off, len);
    }

    private byte[] digestInfo() {
        // digest() also resets the digest, so after a sign or verify the next message can be fed
        // under the same key without a new init.
        return new DigestInfo(hashAlgorithm, digest.digest()).getEncoded();
    }

    protected byte[] engineSign() throws SignatureException {
        byte[] info = digestInfo();
        try {
            return engine.processBlock(info, 0, info.length);
        } catch (Exception e) {
            throw new SignatureException(e.getMessage());
        }
    }

    protected boolean engineVerify(byte[] sig) throws SignatureException {
        byte[] expected = digestInfo();
        try {
            // With the public key, processBlock strips the block type 1 padding and returns the
            // DigestInfo, which is compared byte for byte with the expected one.
            return MessageDigest.isEqual(expected, engine.processBlock(sig, 0, sig.length));
        } catch (InvalidCipherTextException e) {
            // Padding that does not decode counts as a signature that does not match, so it is
            // reported as false rather than as an exception.
            return false;
        } catch (RuntimeException e) {
            throw new SignatureException(e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException(param);
    }

    @SuppressWarnings("deprecation")
    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException(param);
    }
}
