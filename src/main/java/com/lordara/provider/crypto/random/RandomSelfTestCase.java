/*
 * Runs two separate HashDRBG instances, each filling its own 32-byte buffer, and fails with
 * KSXRuntimeException if the two outputs match or if the first is all zero bytes.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.provider.crypto.SelfTestCase;

import java.util.Arrays;

/**
 * Hash_DRBG self test: instantiates through the test constructor, generates twice and requires
 * two distinct, non-zero outputs.
 */
public class RandomSelfTestCase implements SelfTestCase {

    public void selfTest() {
        try {
            byte[] first = new byte[32];
            byte[] second = new byte[32];
            new HashDRBG("SHA256", false, 32, 32, 0, first);
            new HashDRBG("SHA256", false, 32, 32, 0, second);
            // New arrays start zeroed, so an all-zero first buffer would mean nothing was written
            // into it.
            if (Arrays.equals(first, second) || Arrays.equals(first, new byte[32])) {
                throw new KSXRuntimeException("Hash_DRBG self test failed");
            }
        } catch (KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("Hash_DRBG self test error", e);
        }
    }
}
