/*
 * Derives a key with PBKDF2 from the password, salt, iteration count and length stored through the
 * PBKDF base setters. The constructors copy these from a PBEKey and a PBEParameterSpec and keep
 * the MAC to use as PRF. process keys that MAC with the password and fills the output one
 * MAC-sized block at a time, truncating the last block.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (PKCS #5 v2.1, RFC 8018 section 5.2): DK = T_1 || T_2 || ..., T_i = U_1 ^ ... ^ U_c,
 * U_1 = PRF(P, S || INT(i)), U_j = PRF(P, U_{j-1}). The PRF is the given MAC keyed with the
 * password, by default HMAC-SHA1 from the platform.
 */
public class PBKDF2
extends PBKDF {
    /**
     * Keyed with the password in process; its own algorithm name also serves as the key algorithm.
     */
    protected Mac prf;

    public PBKDF2(PBEKey kd, PBEParameterSpec pbeParam, Mac prf, int dkLen) {
        this.setSalt(pbeParam.getSalt());
        this.setIterationCount(pbeParam.getIterationCount());
        this.setDerivedKeyLength(dkLen);
        this.setPassword(kd);
        this.prf = prf;
    }

    public PBKDF2(PBEKey kd, PBEParameterSpec pbeParam, int dkLen) {
        // Uses HMAC-SHA1 from whichever installed provider offers it; if none does, construction
        // throws IllegalStateException.
        this(kd, pbeParam, hmacSHA1(), dkLen);
    }

    private static Mac hmacSHA1() {
        try {
            return Mac.getInstance("HmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] process() {
        try {
            prf.init(new SecretKeySpec(this.password, prf.getAlgorithm()));
            // Block size of the output; HMAC-SHA1 gives 20.
            int hLen = prf.getMacLength();
            byte[] derivedKey = new byte[this.dkLen];
            byte[] u = new byte[hLen];
            byte[] t = new byte[hLen];
            // One block per hLen bytes: dkLen 32 with hLen 20 runs block 1 at offset 0 and block 2
            // at offset 20. A dkLen of 0 runs no block and returns an empty array.
            for (int block = 1, off = 0; off < this.dkLen; block++, off += hLen) {
                prf.update(this.salt);
                // INT(i): the block index as four big-endian bytes.
                prf.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16),
                        (byte) (block >>> 8), (byte) block });
                // doFinal writes U_1 into u and leaves the MAC keyed and empty, ready for the next
                // input.
                prf.doFinal(u, 0);
                System.arraycopy(u, 0, t, 0, hLen);
                // An iteration count of 1 or less skips this loop, leaving T equal to U_1.
                for (int j = 1; j < this.iterationCount; j++) {
                    prf.update(u);
                    prf.doFinal(u, 0);
                    for (int k = 0; k < hLen; k++) {
                        t[k] ^= u[k];
                    }
                }
                // The last block is cut to what remains; in the dkLen 32 example block 2 copies
                // only 12 of its 20 bytes.
                System.arraycopy(t, 0, derivedKey, off, Math.min(hLen, this.dkLen - off));
            }
            // Intermediate values are zeroed; only derivedKey leaves the method.
            java.util.Arrays.fill(u, (byte) 0);
            java.util.Arrays.fill(t, (byte) 0);
            return derivedKey;
        } catch (InvalidKeyException | ShortBufferException e) {
            // Rethrown unchecked because process declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
