package com.lordara.cryptox;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A CipherOutputStream is composed of an
 * OutputStream and a Cipher so that write() methods first
 * process the data before writing them out to the underlying
 * OutputStream. The cipher must be fully initialized before the
 * CipherOutputStream can be used.
 * 
 */
public class CipherOutputStream extends javax.crypto.CipherOutputStream {
	/**
	 * write and close use this field; the parent class keeps its own cipher.
	 */
	protected Cipher cipher;
	
	boolean closed = false;
	
	/**
	 * Shared by every single-byte write, so concurrent calls on one stream would overwrite each
	 * other's byte.
	 */
	byte[] singleByte = new byte[1];
	
	 /**
     * Constructs a CipherOutputStream with an OutputStream (from os) and a
     * NullCipher.
     *
     * @param os The underlying OutputStream.
     */        
    public CipherOutputStream(OutputStream os) {
        // With NullCipher the bytes pass through unchanged.
        this(os, new NullCipher());
    }
    
    
    /**
     * Writes the specified byte to this output stream.
     *
     * @param b the <code>byte</code>.
     * @exception IOException if an I/O error occurs.
     *
     * @see java.io.OutputStream#write(int b)
     */
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are kept.
        singleByte[0] = (byte)b;
        
        this.write(singleByte, 0, 1);
    }
    
    /**
     * Constructs a CipherOutputStream with an OutputStream (from os) and a
     * Cipher (from c).
     *
     * @param os The underlying OutputStream.
     * @param c The Cipher passed from the argument and assigned into the field <CODE>cipher</CODE>.
     */
    public CipherOutputStream(OutputStream os, Cipher c) {
    	// super(os) gives the parent class a NullCipher; all processing here goes through the
    	// cipher field.
    	super(os);
        cipher = c;
    }

    /**
     * Writes <code>b.length</code> bytes to this output stream.
     * <p>
     * The <code>write</code> method of <code>CipherOutputStream</code>
     * calls the <code>write</code> method of three arguments with the
     * three arguments <code>b</code>, <code>0</code>, and
     * <code>b.length</code>.
     *
     * @param b the data.
     * @exception IOException if an I/O error occurs.
     *
     * @see java.io.OutputStream#write(byte[])
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes <code>len</code> bytes from the specified
     * byte array starting at offset <code>0</code> to this output stream.
     * The <code>write</code> method of <code>CipherOutputStream</code>
     * calls the <code>update</code> method of its cipher with
     * the three arguments <code>b</code>, <code>off</code>, and
     * <code>len</code>, and writes the bytes resulting from the update
     * to the underlying output stream.
     *
     * @param b the data.
     * @param off the offset to where bytes from b are read
     * @param len the number of bytes to be read from b
     *
     * @exception IOException if an I/O error occurs.
     *
     * @see java.io.FilterOutputStream#write(int)
     * @see java.io.OutputStream#write(byte[])
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte b[], int off, int len) 
    		throws IOException {
    	// update may return null or an empty array while the cipher holds a partial block. Those
    	// bytes come out on a later update or in close.
    	byte[] output = cipher.update(b, off, len);
    	
    	if (output != null) {
    		out.write(output, 0, output.length);
    	}
    }

    /**
     * Flushes this output stream by forcing any buffered
     * output bytes that have already been processed by encryption to be
     * written out to the next stage.
     * <p>
     * The <code>flush</code> method of <code>CipherOutputStream</code>
     * calls the <code>flush</code> method of its underlying output stream.
     *
     * @exception IOException if an I/O error occurs.
     *
     * @see java.io.FilterOutputStream#out
     * @see java.io.FilterOutputStream#flush() 
     */
    public void flush() throws IOException {
        super.flush();
    }

    
    /**
     * Closes this output stream and releases any system resources 
     * associated with the stream.
     * <p>
     * First, the <code>doFinal</code> method of the <code>cipher</code>
     * is called to handle padding.  Any bytes resulting from this step
     * are written to the nderlying output stream.  
     * Then the <code>close</code> method of this output stream is called. 
     *
     * @exception IOException if an I/O error occurs.
     *
     * @see java.io.FilterOutputStream#out
     * @see java.io.FilterOutputStream#flush() 
     * @see java.io.FilterOutputStream#close()
     */
    public void close() throws IOException {
        if (closed)
        	return;
        closed = true;
        try {
        	// doFinal releases buffered bytes and adds padding. It must run before the stream
        	// closes, or the last block is never written.
        	byte[] output = cipher.doFinal();
        	if (output != null)
        		out.write(output, 0, output.length);
        } catch (Exception e) {
        	// The cause is printed, then rethrown as an IOException that keeps only its message.
        	e.printStackTrace();
        	
        	IOException ioe = new IOException(e.getMessage());
        	try {
        		super.close();
        	} catch (IOException ce) {
        		ioe.addSuppressed(ce);
        	}
        	throw ioe;
        }
        
        flush();
        
        // The parent close finishes its own NullCipher and then closes the wrapped stream.
        super.close();
    }
}
