/*
 * Hashes "abc" with each digest and compares the result with its fixed expected value, throwing a
 * KSXRuntimeException that names the algorithm on the first mismatch.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;

import java.security.MessageDigest;
import java.util.Arrays;

/** Digest known-answer tests over "abc" (FIPS 180-4 examples, HAS-160 standard example). */
public class MDSelfTestCase implements SelfTestCase {

    public void selfTest() {
        check(new SHA1(), "a9993e364706816aba3e25717850c26c9cd0d89d");
        check(new SHA224(), "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7");
        check(new SHA256(), "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
        check(new SHA384(), "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
                + "8086072ba1e7cc2358baeca134c825a7");
        check(new SHA512(), "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f");
        check(new HAS160(), "975e810488cf2a3d49838478124afce4b1c78804");
    }

    private static void check(MessageDigest md, String expected) {
        // digest(byte[]) feeds the input and finishes in one call. Each check gets a new instance,
        // so no state carries over from one digest to the next. The three-byte input fits in a
        // single padded block for every digest listed.
        if (!Arrays.equals(md.digest("abc".getBytes()), Hex.parseHexaString(expected))) {
            throw new KSXRuntimeException(md.getAlgorithm() + " self test failed");
        }
    }
}
