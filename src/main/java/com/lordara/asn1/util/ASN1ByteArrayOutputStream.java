package com.lordara.asn1.util;

import java.io.ByteArrayOutputStream;

/**
 * The ASN1ByteArrayOutputStream is a extension of ByteArrayOutputStream class
 * of java.io package.
 */

public class ASN1ByteArrayOutputStream extends ByteArrayOutputStream {
    public static int sharedCount = 0;

    public ASN1ByteArrayOutputStream() {
        super();
    }

    public ASN1ByteArrayOutputStream(int size) {
        super(size);
    }

    /**
     * Returns the internal array itself, not a copy; only the first getValidBytes() bytes hold
     * written data.
     */
    public byte[] getBuffer() {
        return this.buf;
    }

    public int getValidBytes() {
        return this.count;
    }

}
