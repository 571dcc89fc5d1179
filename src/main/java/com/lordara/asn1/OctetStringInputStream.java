package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class creates an input stream from octet strings stored in an octet string ASN.1 sequence.
 * An octet string ASN.1 sequence contains multiple octet string blocks.
 * If these blocks are used sequencially to each other, then we can employ this class.
 *
 * <p>Note that reading an end of stream does not cause returning from the subsequence automatically.
 * To return from a top level sequence for this BLOB, call <tt>finalizeDecode</tt>().
 * In other words, you have to read until the end of the BLOB is reached and then call
 * <tt>finalizeDecode(),</tt> which means completing the decoding of the BLOB.</p>
 *
 * <b>Sample Code</b>
 *
 * The following code reads an octet string directly from an ASN1Decoder object:
 *
 *  <pre>
 *    ASN1Decoder dec = ...;
 *    OctetStringInputStream osis = new OctetStringInputStream(dec, ASN1Tag.OCTETSTRING);
 *    osis.prepareDecode();
 *    ...
 *    while ( (len = osis.read(buffer, offset, len)) > 0 ) {
 *       // process osis.
 *    }
 *
 *    osis.finalizeDecode();
 *  </pre>
 *
 */
public class OctetStringInputStream extends InputStream {
	private ASN1Decoder decoder;
	private int endTag;	
	private int implicitTag;
	
	private byte[] buffer;
	private int position;
	private boolean finished;
	
	private boolean berMode;
	
	/**
	 * Create an octet string input stream from an ASN.1 decoder.
	 * @param dec ASN.1 decoder.
	 * @param impTag An implicit tag. (Normally, an implicit tag of octet string.)
	 */
	public OctetStringInputStream(ASN1Decoder dec, int impTag) {
		this.decoder = dec;
		this.berMode = dec instanceof BERDecoder;
		this.implicitTag = impTag;
		this.position = 0;
		this.buffer = null;		
	}

	/**
	 * Fill the internal buffer with next block of the octet stream.
	 * 
	 * @return whether the block has any bytes.
	 * @throws IOException if any I/O error occurs.
	 */
	private boolean fillBuffer() throws IOException {
		try {				
			if ( finished ) return false;

			if ( endTag < 0 ) {
				buffer = decoder.decodeOctetString();
				position = 0;
				if ( buffer == null || buffer.length == 0) {
					finished = true;
					return false;
				}

				finished = true;
			} else {
				if ( decoder.endOf(endTag) ) {
					finished = true;
					return false;
				}
				
				buffer = decoder.decodeOctetString();
				position = 0;
				if ( buffer == null || buffer.length == 0 ) return false;
			}
			
			return true;
		} catch ( Exception e ) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Return the number of available bytes from the current block. 
	 * Note that it may be different than total available bytes of 
	 * the input stream if data is stored in the internal buffer.
	 */
	public int available() throws IOException {
		if ( buffer == null ) {		
			if ( !fillBuffer() ) return 0;
		}
		return buffer.length - position;
	}
	
	/**
	 * Finalize the decoding of the whole input stream. All of 
	 * the remaining bytes in the input stream are dropped.
	 */
	public void finalizeDecode() {
		if ( endTag >= 0 && !finished ) {
			while ( true ) {
				if ( decoder.endOf(endTag) ) return;
				buffer = decoder.decodeOctetString();
			}
		}
	}

	/**
	 * Prepare for decoding an octet stream. If the next value is constructed,
	 * its sequence of blocks is opened. Otherwise a single octet string is expected.
	 */
	public void prepareDecode() {		
		// 0x20: constructed encoding bit
		if ( ( decoder.peekNextTag() & 0x20 ) != 0 )  {
			decoder.nextIsImplicit(implicitTag);
			endTag = decoder.decodeSequence(); 		
			finished = false;
		} else {
			// 4: universal OCTET STRING tag
			if ( implicitTag != 4 ) decoder.nextIsImplicit(implicitTag);
			endTag = -1;		
			finished = false;
		}
	}

	/**
	 * Read a single byte from the input stream.
	 * 
	 */
	public int read() throws IOException {
		if ( buffer == null || buffer.length <= position ) {
			if ( !fillBuffer() ) return -1;
		}

		return 0xFF & buffer[position++];
	}

	/**
	 * Read an octet stream to a buffer with specified offset and length. If the number of bytes
	 * read are smaller than the length of the buffer, return how many bytes are read.
	 * 
	 * @param buf A buffer to receive the octet stream.
	 * @param off Offset of the buffer where the octet stream is to be stored.
	 * @param len The length of the buffer.
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] buf, int off, int len) throws IOException {
		int b;
		int i = off;
		while ( i < off + len ) {
			b = this.read();
			buf[i] = (byte)(0xFF & b);
			if ( b < 0 ) 
				return (i == off)?-1:(i-off);
			i++;
		}
		return len;
	}


	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] buf) throws IOException {
		return this.read(buf, 0, buf.length);
	}


	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	public long skip(long num) throws IOException {
		long i = 0;
		while ( i < num ) {			
			if ( this.read() < 0 ) return i; 
			i++;
		}
		return num;
	}
}
