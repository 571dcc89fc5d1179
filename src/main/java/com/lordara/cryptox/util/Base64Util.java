package com.lordara.cryptox.util;

import java.io.IOException;

/** Base64 (RFC 4648) encoding and decoding, handed on to Bouncy Castle's encoder. */
public class Base64Util {

    public static byte[] encode(byte[] data) throws IOException {
        try {
            return org.bouncycastle.util.encoders.Base64.encode(data);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Decodes, ignoring whitespace; malformed input gives an IOException. */
    public static byte[] decode(byte[] data) throws IOException {
        try {
            return org.bouncycastle.util.encoders.Base64.decode(data);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
