/*
 * Builds and checks PSS-encoded messages. encode hashes eight zero bytes, the message hash and the
 * salt into H, masks the padded salt block DB with MGF1 of H, and lays out DB || H || 0xbc. decode
 * takes that layout apart in reverse order and recomputes H from the recovered salt. Both methods
 * use the one digest in turn for MGF1 and for H.
 */
package com.lordara.provider.crypto.rsa;

import java.security.MessageDigest;

/**
 * EMSA-PSS encoding and verification (PKCS #1 v2.2, RFC 8017 section 9.1) with MGF1 over the
 * same digest. The digest is reset by every call.
 */
public class EMSAPSSCodec {

    private final MessageDigest md;

    public EMSAPSSCodec(MessageDigest md) {
        this.md = md;
    }

    private byte[] mgf1(byte[] seed, int len) {
        byte[] mask = new byte[len];
        int hLen = md.getDigestLength();
        byte[] c = new byte[4];
        // The 4-byte counter is big-endian. With a 223-byte mask and 32-byte hashes the loop runs
        // 7 times, and the last copy takes 223 - 192 = 31 bytes.
        for (int counter = 0, off = 0; off < len; counter++, off += hLen) {
            c[0] = (byte) (counter >>> 24);
            c[1] = (byte) (counter >>> 16);
            c[2] = (byte) (counter >>> 8);
            c[3] = (byte) counter;
            md.reset();
            md.update(seed);
            md.update(c);
            byte[] h = md.digest();
            System.arraycopy(h, 0, mask, off, Math.min(hLen, len - off));
        }
        return mask;
    }

    private byte[] hashWithSalt(byte[] mHash, byte[] salt) {
        md.reset();
        md.update(new byte[8]);
        md.update(mHash);
        md.update(salt);
        return md.digest();
    }

    /** EM of ceil(emBits/8) bytes for the message hash and salt. */
    public byte[] encode(byte[] mHash, int emBits, byte[] salt) {
        int hLen = md.getDigestLength();
        int emLen = (emBits + 7) / 8;
        if (emLen < hLen + salt.length + 2) {
            throw new IllegalArgumentException("encoding error: key too short");
        }
        byte[] h = hashWithSalt(mHash, salt);
        byte[] db = new byte[emLen - hLen - 1];
        // DB is zeros, then 0x01, then the salt. For emBits 2047, SHA-256 and a 32-byte salt,
        // emLen is 256 and DB is 223 bytes, with 0x01 at index 190.
        db[db.length - salt.length - 1] = 0x01;
        System.arraycopy(salt, 0, db, db.length - salt.length, salt.length);
        byte[] mask = mgf1(h, db.length);
        for (int i = 0; i < db.length; i++) {
            db[i] ^= mask[i];
        }
        // Clears the 8*emLen - emBits leftmost bits, so EM read as an integer has at most emBits
        // bits. With emBits 2047 the mask is 0x7f; when emBits is a multiple of 8, nothing is
        // cleared.
        db[0] &= (byte) (0xff >>> (8 * emLen - emBits));
        byte[] em = new byte[emLen];
        System.arraycopy(db, 0, em, 0, db.length);
        System.arraycopy(h, 0, em, db.length, hLen);
        em[emLen - 1] = (byte) 0xbc;
        return em;
    }

    /** True if em is a valid EMSA-PSS encoding of mHash with a salt of sLen bytes. */
    public boolean decode(byte[] mHash, byte[] em, int emBits, int sLen) {
        int hLen = md.getDigestLength();
        int emLen = (emBits + 7) / 8;
        if (em.length != emLen || emLen < hLen + sLen + 2 || em[emLen - 1] != (byte) 0xbc) {
            return false;
        }
        int topMask = 0xff >>> (8 * emLen - emBits);
        // Those same leftmost bits must already be zero in the received encoding, before any
        // unmasking.
        if ((em[0] & ~topMask & 0xff) != 0) {
            return false;
        }
        byte[] db = new byte[emLen - hLen - 1];
        byte[] h = new byte[hLen];
        System.arraycopy(em, 0, db, 0, db.length);
        System.arraycopy(em, db.length, h, 0, hLen);
        byte[] mask = mgf1(h, db.length);
        for (int i = 0; i < db.length; i++) {
            db[i] ^= mask[i];
        }
        db[0] &= (byte) topMask;
        // Every byte before sep must be zero and the byte at sep must be 0x01. The salt length
        // comes from sLen and is not searched for.
        int sep = db.length - sLen - 1;
        for (int i = 0; i < sep; i++) {
            if (db[i] != 0) {
                return false;
            }
        }
        if (db[sep] != 0x01) {
            return false;
        }
        byte[] salt = new byte[sLen];
        System.arraycopy(db, sep + 1, salt, 0, sLen);
        return MessageDigest.isEqual(h, hashWithSalt(mHash, salt));
    }
}
