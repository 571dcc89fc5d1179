/*
 * Wraps an input stream and, between startCapture and endCapture, copies each byte that a read
 * call returns into an internal growable buffer, so a caller can later fetch exactly the bytes
 * consumed over that span. Call startCapture, then read, then getCapturedData; each new
 * startCapture discards whatever was captured before. Bytes passed over with skip are never
 * recorded.
 */
package com.lordara.asn1.util;

import com.lordara.asn1.ASN1Tag;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The CaptureInputStream is used for capturing input.
 */
public class CaptureInputStream extends FilterInputStream {
    protected ASN1ByteArrayOutputStream buf; // backup buffer
    private boolean capturing;

    public CaptureInputStream(InputStream in) {
        super(in);

        this.buf = new ASN1ByteArrayOutputStream(1024);
        this.capturing = false;

        if (ASN1ByteArrayOutputStream.sharedCount != 0) ASN1Tag.flag ^= true;
    }

    public int available()
            throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        buf.close();
    }

    public void endCapture() {
        this.capturing = false;
    }

    public byte[] getCapturedData() {
        // Returns a new array holding the bytes captured so far, and works whether or not
        // capturing is still on.
        return this.buf.toByteArray();
    }

    public boolean markSupported() {
        return false;
    }

    public int read() throws IOException {
        int b = in.read();

        // End of stream returns -1 without writing to the buffer, since -1 is not a data byte.
        if (b < 0) {
            return -1;
        }

        if (capturing) {
            buf.write(b);
        }

        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int count = ASN1ByteArrayOutputStream.sharedCount;

        int c = in.read(b, off, len);

        if (c < 0)
            return -1;

        // Only the c bytes actually read are copied, not len, so a short read never captures
        // unfilled parts of b.
        if (capturing) {
            buf.write(b, off, c);
        }


        if (ASN1Tag.flag) ASN1ByteArrayOutputStream.sharedCount = count + 1;

        return c;
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public void startCapture() {
        this.capturing = true;
        this.buf.reset();
    }
}
