/*
 * Wraps a DER PKCS #1 RSAPrivateKey encoding after checking that Bouncy Castle can parse it. The
 * spec keeps its own copy, and the getter returns a fresh copy on each call.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.asn1.ASN1Exception;

import java.security.spec.KeySpec;

/** A DER-encoded PKCS #1 RSAPrivateKey. The encoding is checked when the spec is built. */
public class PKCS1EncodedPrivateKeySpec implements KeySpec {
    private final byte[] encoded;

    public PKCS1EncodedPrivateKeySpec(byte[] encoded) throws ASN1Exception {
        try {
            // The parsed result is thrown away; this call only checks the structure.
            org.bouncycastle.asn1.pkcs.RSAPrivateKey.getInstance(encoded);
        } catch (RuntimeException e) {
            throw new ASN1Exception(e, "not a PKCS #1 RSAPrivateKey: " + e.getMessage());
        }
        // Copied after the check so later writes to the caller's array don't change the spec.
        this.encoded = (byte[]) encoded.clone();
    }

    public byte[] getEncoded() {
        return (byte[]) encoded.clone();
    }
}
