package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.MessageDigest;

/**
 * A PKCS #1 v1.5 RSA signature named by its subclass. The digest is looked up in this provider
 * when constructed; a missing digest gives a RuntimeException, as in dsa.DSA.
 */
public class RSASignature extends RSAPKCS1v15Signature {

    public RSASignature(String algorithm, String hashAlgorithm) {
        super(algorithm, lookup(hashAlgorithm), hashAlgorithm);
    }

    private static MessageDigest lookup(String hashAlgorithm) {
        try {
            return MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME);
        } catch (Exception e) {
            throw new RuntimeException("no digest " + hashAlgorithm, e);
        }
    }
}
