/*
 * Implements PBKDF1 key derivation: hash the password and then the salt with the supplied
 * MessageDigest, re-hash the result until iterationCount digests have been computed, and return
 * the first dkLen bytes. Constructors taking a javax.crypto PBEParameterSpec convert it with
 * AutoJCE.toJCEX and delegate.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF1
extends PBKDF {
    protected MessageDigest messageDigest = null;
    private static final String digestLengthMessage;

    public PBKDF1(PBEKey kd, PBEParameterSpec pbeParam, MessageDigest messageDigest) {
        this.setSalt(pbeParam.getSalt());
        this.setIterationCount(pbeParam.getIterationCount());
        // Zero is set before setMD so that setMD replaces it with the digest length; setMD must
        // come after setDerivedKeyLength so its length check sees dkLen.
        this.setDerivedKeyLength(0);
        this.setMD(messageDigest);
        this.setPassword(kd);
    }

    public PBKDF1(PBEKey kd, javax.crypto.spec.PBEParameterSpec pbeParam, MessageDigest messageDigest) {
        this(kd, (PBEParameterSpec) AutoJCE.toJCEX(pbeParam), messageDigest);
    }

    public PBKDF1(PBEKey kd, PBEParameterSpec pbeParam, MessageDigest messageDigest, int dkLen) {
        this.setSalt(pbeParam.getSalt());
        this.setIterationCount(pbeParam.getIterationCount());
        this.setDerivedKeyLength(dkLen);
        this.setMD(messageDigest);
        this.setPassword(kd);
    }

    public PBKDF1(PBEKey kd, javax.crypto.spec.PBEParameterSpec pbeParam, MessageDigest messageDigest, int dkLen) {
        this(kd, (PBEParameterSpec) AutoJCE.toJCEX(pbeParam), messageDigest, dkLen);
    }

    @Override
    public byte[] process() {
        boolean bypass = PBKDF.bypass;
        this.messageDigest.update(this.password);
        this.messageDigest.update(this.salt);
        byte[] digest = this.messageDigest.digest();
        // With PBKDF.bypass false and iterationCount 1000, the loop re-hashes 999 times after the
        // first digest; each digest call resets the MessageDigest for the next round.
        int n = 1;
        while (n < this.iterationCount) {
            digest = this.messageDigest.digest(digest);
            ++n;
            if (bypass) break;
        }
        // dkLen cannot exceed the digest length here because setMD rejected larger values, e.g.
        // SHA-1 gives 20 bytes, so dkLen 16 copies bytes 0 to 15.
        byte[] derivedKey = new byte[this.dkLen];
        System.arraycopy(digest, 0, derivedKey, 0, this.dkLen);
        n = 0;
        while (n < digest.length) {
            digest[n] = 0;
            ++n;
            if (bypass) break;
        }
        // The password is cleared after use, so a second process call on the same instance no
        // longer derives from the original password.
        n = 0;
        while (n < this.password.length) {
            this.password[n] = 0;
            ++n;
            if (bypass) break;
        }
        return derivedKey;
    }

    protected void setMD(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
        // Zero means use the full digest length, e.g. 20 for SHA-1; any dkLen above that length is
        // rejected below.
        if (this.dkLen == 0) {
            this.dkLen = messageDigest.getDigestLength();
            if (!PBKDF.bypass) {
                return;
            }
        }
        if (this.dkLen > messageDigest.getDigestLength()) {
            throw new InvalidParameterException(digestLengthMessage);
        }
    }

    static {
        // XOR-decodes the message; the body runs at least once
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int mod = i % 5;
            chars[i] = (char)(chars[i] ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 41 : 44 : 89 : 117 : 44));
            i++;
        } while (length > i);
        digestLengthMessage = new String(chars).intern();
    }
}
