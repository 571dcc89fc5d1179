package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class collects bytes into blocks of arrays. Each block has a fixed size to hold data.
 * In BER mode, each full block is encoded as a separate octet string of a constructed
 * octet string. Otherwise the buffer grows and all of the bytes are encoded
 * into a single octet string.
 *
 */
public class OctetStringOutputStream extends OutputStream {
    private ASN1Encoder encoder;
    private int endTag;

    private int implicitTag;

    private byte[] buffer;
    private int count;
    private boolean berMode;

    public OctetStringOutputStream(ASN1Encoder enc, int impTag) {
        this.encoder = enc;
        this.berMode = enc instanceof BEREncoder;
        this.implicitTag = impTag;
        buffer = new byte[1024];
        count = 0;
    }

    public OctetStringOutputStream(ASN1Encoder enc, boolean forceDer, int impTag) {
        this.encoder = enc;
        if ( enc instanceof BEREncoder && !forceDer ) this.berMode = true;
        else this.berMode = false;
        this.implicitTag = impTag;
        buffer = new byte[1024];
        count = 0;
    }

    public void write(int b) throws IOException {
        if ( buffer.length <= count ) flushBuffer();
        buffer[count++] = (byte)(0xFF & b);
    }

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int off, int len) throws IOException {
        for ( int i=off; i < off + len; i++ ) {
            write(0xFF & data[i]); // This call may flush buffer and cleans up count.
        }
    }


    /**
     * Flush the internal writing buffer into a sequence encoders.
     *
     * @throws IOException if any I/O error occurs.
     */
    private void flushBuffer() throws IOException {
        try {
            if ( berMode ) {
                encoder.encodeOctetString(buffer, 0, count);
                count = 0;
            } else {
                // We increase buffer size here. The buffer will consist of a flat 
                // octet string ASN.1 sequence.
                byte[] temp = new byte[buffer.length + 1024]; 
                System.arraycopy(buffer, 0, temp, 0, buffer.length);
                buffer = temp;				
            }
        } catch ( Exception e ) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Finalize the encoding of the output stream. This method flushes any remaining data into
     * a <tt>ASN1Encoder</tt> object.
     *
     * @throws ASN1Exception if BER encoding is used and flushing the remaining data fails.
     */
    public void finalizeEncode() throws ASN1Exception {
        if ( berMode ) {
            try {
                // First, flush internal buffers.
                flushBuffer();
            } catch ( Exception e ) {
                throw new ASN1Exception(e.toString());
            }
            encoder.endOf(endTag);
        } else {
            // 4: universal OCTET STRING tag
            if ( implicitTag != 4 ) encoder.nextIsImplicit(implicitTag);
            encoder.encodeOctetString(buffer, 0, count);
        }
    }

    /**
     * Prepare for encoding an octet stream. In BER mode, a sequence with an implicit tag is started.
     *
     */
    public void prepareEncode() {		
        if ( berMode ) {
            encoder.nextIsImplicit(implicitTag);
            endTag = encoder.encodeSequence(true);				
        }
    }
}
