/*
 * Builds and parses the DER DigestInfo that RSA PKCS #1 v1.5 signatures carry, mapping between
 * this provider's digest names and their object identifiers through the OIDS table. One
 * constructor takes a name and a hash, the other parses bytes. Both reject digests missing from
 * the table, so every instance has a name that getEncoded can turn back into an OID.
 */
package com.lordara.provider.crypto.rsa;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * PKCS #1 DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
 * (DER via Bouncy Castle). Digest names are this provider's: MD2, MD5, SHA1, SHA224, SHA256,
 * SHA384, SHA512; hyphenated forms ("SHA-256") are accepted too.
 */
public class DigestInfo {

    private static final String[][] OIDS = {
        { "MD2", "1.2.840.113549.2.2" },
        { "MD5", "1.2.840.113549.2.5" },
        { "SHA1", "1.3.14.3.2.26" },
        { "SHA224", "2.16.840.1.101.3.4.2.4" },
        { "SHA256", "2.16.840.1.101.3.4.2.1" },
        { "SHA384", "2.16.840.1.101.3.4.2.2" },
        { "SHA512", "2.16.840.1.101.3.4.2.3" } };

    private final String digestAlgorithm;
    private final byte[] digest;

    public DigestInfo(String digestAlgorithm, byte[] digest) {
        // Hyphens are dropped before upper-casing, so "sha-256" and "SHA-256" both become
        // "SHA256". A null name becomes the empty string and then fails the lookup.
        String name = digestAlgorithm == null ? "" : digestAlgorithm.replace("-", "").toUpperCase();
        if (oidOf(name) == null) {
            throw new IllegalArgumentException("unknown digest algorithm: " + digestAlgorithm);
        }
        this.digestAlgorithm = name;
        this.digest = (byte[]) digest.clone();
    }

    /** Parses a DER DigestInfo; IllegalArgumentException if malformed or of unknown digest. */
    public DigestInfo(byte[] encoded) {
        org.bouncycastle.asn1.x509.DigestInfo info;
        try {
            info = org.bouncycastle.asn1.x509.DigestInfo.getInstance(encoded);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("malformed DigestInfo: " + e.getMessage());
        }
        String oid = info.getAlgorithmId().getAlgorithm().getId();
        String name = null;
        // The scan does not stop at a match, but each OID appears only once in the table, so the
        // name it finds is the only one.
        for (int i = 0; i < OIDS.length; i++) {
            if (OIDS[i][1].equals(oid)) {
                name = OIDS[i][0];
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("unknown digest algorithm OID: " + oid);
        }
        this.digestAlgorithm = name;
        this.digest = info.getDigest();
    }

    private static String oidOf(String name) {
        for (int i = 0; i < OIDS.length; i++) {
            if (OIDS[i][0].equals(name)) {
                return OIDS[i][1];
            }
        }
        return null;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public byte[] getDigest() {
        // Returns a copy, so callers cannot change the stored hash.
        return (byte[]) digest.clone();
    }

    public byte[] getEncoded() {
        try {
            // The AlgorithmIdentifier always carries an explicit NULL parameter.
            return new org.bouncycastle.asn1.x509.DigestInfo(new AlgorithmIdentifier(
                    new ASN1ObjectIdentifier(oidOf(digestAlgorithm)), DERNull.INSTANCE), digest)
                    .getEncoded("DER");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
