package com.lordara.provider.crypto.md;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

/**
 * The SHA-256 compression (SHA256.processBlock, which is not behind the self-test gate) over the
 * one padded block of "abc" gives the JDK's SHA-256.
 */
public class SHA256BlockTest {

    @Test
    public void compressesPaddedAbcToTheJdkDigest() throws Exception {
        int[] state = { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 };
        int[] w = new int[64];
        w[0] = 0x61626380; // "abc" then the 0x80 pad byte
        w[15] = 24; // message length in bits
        SHA256.processBlock(state, w);

        StringBuilder hex = new StringBuilder();
        for (int word : state) {
            hex.append(String.format("%08x", word));
        }
        byte[] expected = MessageDigest.getInstance("SHA-256").digest("abc".getBytes("US-ASCII"));
        assertEquals(String.format("%064x", new BigInteger(1, expected)), hex.toString());
    }
}
