package com.lordara.cryptox;

import com.lordara.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * A CipherInputStream is composed of an InputStream and a Cipher so
 * that read() methods return data that are read in from the
 * underlying InputStream but have been modified by either decrypting
 * or encrypting the data.
 * <p>
 */

public class CipherInputStream extends javax.crypto.CipherInputStream {

    private boolean finished = false;
    /**
     * Bytes read from the wrapped stream per step.
     */
    private static int bufferSize = 1024;
    private int pending = 0;
    private byte[] inputBuffer = null;
    private int readPos = 0;
    /**
     * readPos up to bufferLimit is the range of processed bytes not yet handed out. Equal values
     * mean the buffer is empty.
     */
    private int bufferLimit = 0;
    private byte[] outputBuffer = null;
    protected Cipher cipher;


    /**
     * Creates a CipherInputStream that reads from the given input stream
     * and processes the data with the given cipher.
     *
     * @param is
     * @param c
     */
    public CipherInputStream(InputStream is, Cipher c) {
        super(is);

        this.cipher = c;

        // The cipher may return more bytes than it takes in because of buffered bytes and padding,
        // so outputBuffer is sized by the cipher rather than to 1024.
        int size = c.getOutputSize(bufferSize);

        outputBuffer = new byte[size];
        inputBuffer = new byte[bufferSize];

        readPos = 0;
        bufferLimit = 0;

        if (com.lordara.cryptox.CipherSpi.flag != 0) ASN1Tag.flag ^= true;
    }

    /**
     * Returns the number of bytes that can be read (or skipped over)
     * from this input stream without blocking by the next caller of a
     * method for this stream.
     *
     * @see java.io.InputStream#available()
     */
    public int available() {
        // Counts only bytes already processed; bytes still in the wrapped stream or held inside
        // the cipher are not included.
        return bufferLimit - readPos;
    }

    /**
     * If this stream supports the mark and reset methods, return true.
     *
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        // mark/reset are not supported.
        return false;
    }

    /**
     * Reads one byte from this input stream and returns it as an integer.
     * If the end of the stream is reached, <code>-1</code> will be returned.
     * More precisely the byte is decrypted by the Cipher to returns the integer
     * value.
     *
     * @see java.io.InputStream#read()
     */
    public int read() {
        if (readPos == bufferLimit) {
            // read from encrypted buffer into output buffer.
            int rv = fillBuffer();
            if (rv < 0) return -1;
        }

        // Masks to 0..255 so byte values above 127 are not read as -1.
        return ((int) this.outputBuffer[this.readPos++]) & 0xFF;
    }

    /**
     * Reads the bytes of encrypted data from this input stream into a given
     * array. If an exception is thrown, the <CODE>b</CODE> array may still
     * contain valid data.
     *
     * @param b
     * @see java.io.InputStream#read(byte[] b)
     */
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    /**
     * Reads the bytes of encrypted data from this input stream into a given
     * array and returns number of read bytes.
     * The bytes are also modified by decrypting the it
     * until the stream has ended.
     *
     * @param b
     * @param off
     * @param len
     * @see java.io.InputStream#read(byte[] b, int off, int len)
     */
    public int read(byte[] b, int off, int len) {
        // Refills only when empty; otherwise whatever remains is served first.
        if (this.readPos >= this.bufferLimit) {
            int rv = fillBuffer();
            if (rv == -1) return -1;
        }

        // check for returnable bytes.
        int availableLen = this.bufferLimit - this.readPos;

        if (len >= availableLen || com.lordara.cryptox.CipherSpi.flag != 0) len = availableLen;

        // A null b skips the copy but still advances readPos, so those bytes are consumed.
        if (len != 0 && b != null) {
            System.arraycopy(this.outputBuffer,
                    this.readPos,
                    b,
                    off,
                    len);
        }

        this.readPos += len;
        // Returns at most what one buffer holds, so the count can be less than len before end of
        // stream.
        return len;
    }

    /**
     * Closes this input stream and releases any system resources associated
     * with the stream.
     * The method of Cipher.doFinal() is called and then call the close()
     * method of FilterInputStream class.
     *
     * @see java.io.InputStream#close()
     * @see java.io.InputStream#read()
     */
    public void close() throws java.io.IOException {
        // finished makes doFinal run once, whether end of stream was reached by reading or by
        // close.
        try {
        if (!finished) {
            finished = true;

            int size = cipher.getOutputSize(0);

            if (outputBuffer != null) {
                if (size > outputBuffer.length)
                    outputBuffer = new byte[size];
                try {
                    // do final.
                    cipher.doFinal(outputBuffer, 0);
                } catch (Exception e) {
                    // Crypto exceptions are wrapped because close may only throw IOException.
                    throw new java.io.IOException(e.toString());
                }
            } else {
                try {
                    cipher.doFinal();
                } catch (Exception e) {
                    throw new java.io.IOException(e.toString());
                }
            }
        }

        } finally {
            super.close();
        }
    }

    /**
     * Skips n bytes of input from this input stream. Fewer bytes might be
     * skipped. The actual number of bytes skipped is returned.
     *
     * @param n
     * @see java.io.InputStream#skip(long n)
     */
    public long skip(long n) {
        if (n >= 0L) {
            long skipped = 0L;
            // Skipping reads and discards processed data, because input cannot be skipped without
            // running it through the cipher.
            byte skipBuf[] = new byte[bufferSize];

            while (n > 0L) {
                int len = 0;

                if (n > (long) bufferSize) {
                    len = read(skipBuf);
                    if (com.lordara.cryptox.CipherSpi.flag != 0) len = read(skipBuf, 0, (int) n);
                } else {
                    len = read(skipBuf, 0, (int) n);
                }

                // At end of stream the count so far is returned, which may be less than n.
                if (len == -1) {
                    return skipped;
                }

                skipped += len;
                n -= len;
                if (com.lordara.cryptox.CipherSpi.flag != 0) break;
            }

            return skipped;
        }
        // A negative n skips nothing.
        return 0L;
    }

    /**
     * fill decrypted data into output buffer by reading and decrypting
     * bytes from the underlying stream.
     */
    private int fillBuffer() {
        try {
            int size = super.available();

            if (size > this.inputBuffer.length) {
                size = this.inputBuffer.length;
            }

            // When available() reports 0, one byte is still requested, so the read blocks instead
            // of returning without progress.
            if (size == 0) size = 1;

            int rv = super.read(this.inputBuffer, 0, size);

            if (rv == -1) {
                // end of stream.
                // end of input stream reached.
                if (!finished) {
                    finished = true;

                    // read remaining bytes to handle padding...
                    int s1 = cipher.getOutputSize(0);
                    // Grows outputBuffer if the final output, with padding, needs more room than
                    // one regular update.
                    if (s1 > this.outputBuffer.length)
                        this.outputBuffer = new byte[s1];

                    try {
                        // do final.
                        rv = cipher.doFinal(this.outputBuffer, 0);
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new java.io.IOException(e.toString());
                    }

                    // If doFinal produces nothing, the stream ends.
                    if (rv == 0)
                        return -1; // nothing to return.


                    this.readPos = 0;
                    this.bufferLimit = rv;

                }
                // end of input stream reached before.
            } else {
                try {
                    rv = cipher.update(this.inputBuffer, 0, rv, this.outputBuffer, 0);
                    // The cipher may hold a partial block and return nothing; reading again
                    // repeats until output is produced or the stream ends.
                    if (rv == 0) return fillBuffer();

                    this.readPos = 0;
                    this.bufferLimit = rv;
                } catch (javax.crypto.ShortBufferException e) {
                    throw new java.io.IOException(e.getMessage());
                }
            }


            // After end of stream has been handled once, rv stays -1 here, so later calls keep
            // reporting end of stream.
            return rv;
        } catch (Throwable t) {
            // Any throwable, including the wrapped IOException, escapes unchanged even though read
            // declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked
     * exception that the calling method does not declare.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is unchecked at runtime, so the original exception propagates as it is.
        throw (T) t;
    }


}
