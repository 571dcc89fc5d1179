package com.lordara.asn1;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedBEREncoder extends BEREncoder
{
	private Stack digestStack;
	
	/**
	 * Creates a DigestedBEREncoder from the given OutputStream.
	 *
	 * @param out OutpuStream where data are put through.
	 */
	public DigestedBEREncoder(OutputStream out)
	{
		super( out );
		digestStack = new Stack();
	}

	/*
	 * Removes the most recently pushed digests of this DigestedBEREncoder.
	 *
	 * @return MessageDigest[] corresponding to the digest operations of parsers
	 */
	public MessageDigest[] popMessageDigest()
	{
		return (MessageDigest[]) digestStack.pop();
	}

	/*
	 * Pushes new Digest objects into DigestedBEREncoder, which updates them
	 * with every octet put in the stream.
	 *
	 * @param digests corresponding to the digest operations of parsers
	 */
	public void pushMessageDigest(MessageDigest []digests)
	{
		digestStack.push(digests);
	}

	/**
	 * The putOctet function is used to place a byte into the underlying 
	 * ASN1Encoder stream.
	 *
	 * @param b the byte to place at the current offset of the stream.
	 */ 
	protected void putOctet(int b)
	{
		try {
	       	super.putOctet(b);
			try {
				for (int i=0; i<digestStack.size(); i++) {
					MessageDigest[] digests = (MessageDigest []) digestStack.elementAt(i);
					for(int j=0; j<digests.length; j++){
						digests[j].update( (byte) (b & 0xff) );
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				throw new ASN1Exception(e.toString());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The putOctets function is used to place a number of bytes into the
	 * underlying ASN1Encoder stream. 
	 *
	 * @param b a byte array having the octets that should be placed
	 * into the stream.
	 * @param off the offset into the byte array to start at.
	 * @param len the number of bytes to insert.
	 */ 
	protected void putOctets(byte[] b, int off, int len)
	{
		try {
	       	super.putOctets(b, off, len);
			try {
				for (int i=0; i<digestStack.size(); i++) {
					MessageDigest[] digests = (MessageDigest []) digestStack.elementAt(i);
					for(int j=0; j<digests.length; j++){
						digests[j].update( b, off, len);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				throw new ASN1Exception(e.toString());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * throws the given Throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
