package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of ASN1Encoder using Distinguished Encoding Rules.
 * Constructed values are collected in an EncBufTree before they
 * are output.
 */
public class DEREncoder extends BaseBEREncoder
{
	/**
	 * the exception text used by encodeConstructedString and
	 * the text returned by toString.
	 */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[2];
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			chars[i] ^= i%5==0?18:i%5==1?101:i%5==2?122:i%5==3?74:28;
		} while (++i < chars.length);
		decoded[0] = new String(chars).intern();
		char[] chars1 = "".toCharArray();
		int j = 0;
		do {
			chars1[j] ^= j%5==0?18:j%5==1?101:j%5==2?122:j%5==3?74:28;
		} while (++j < chars1.length);
		decoded[1] = new String(chars1).intern();
		strings = decoded;
	}

	/**
	 * the tree-based encoder for constructed types 
	 */
	protected EncBufTree encTree;

	/**
	 * create a DEREncoder
	 */
	public DEREncoder()
	{
		encTree = new EncBufTree();
	}

	/**
	 * Start an explicitly tagged constructed region.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 *
	 * @see #endOf
	 */
	public int encodeExplicit(int originalTag)
	{
		return encodeGenericConstructed(originalTag);
	}

	/**
	 * Encodes a Sequence in this syntax.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSequence()
	{
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes a Sequence-of in this synaxt.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSequenceOf()
	{
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes a Set in this syntax.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSet()
	{
		return encodeGenericConstructed(17);
	}

	/**
	 * Encodes a Set-of in this synaxt.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSetOf()
	{
		return encodeGenericConstructed(17);
	}

	/**
	 * Start an explicitly tagged constructed region.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 *
	 * @see #endOf
	 */
	public int encodeExplicit(int originalTag, boolean constructed)
	{
		return encodeGenericConstructed(originalTag);
	}

	/**
	 * Encodes a Sequence in this syntax.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSequence(boolean defaults)
	{
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes a Sequence-of in this synaxt.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSequenceOf(boolean quasi)
	{
		return encodeGenericConstructed(16);
	}

	/**
	 * Encodes a Set in this syntax.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSet(boolean defaults)
	{
		return encodeGenericConstructed(17);
	}

	/**
	 * Encodes a Set-of in this synaxt.
	 *
	 * @return the index of the constructed node to pass to endOf.
	 */ 
	public int encodeSetOf(boolean quasi)
	{
		return encodeGenericConstructed(17);
	}

	/**
	 * throws an ASN1Exception indicating that this cannot
	 * be processed.
	 *
	 * @param type the ASN.1 type of the constructed string
	 * @return this throws an Exception - the return type is
	 * necessary to be polymorphic to the BER encoder declaration.
	 */
	public int encodeConstructedString(int type)
	{
		throwASN1Exception(strings[0]);
		return 0;
	}

	/**
	 * Start the Constructed value region.
	 *
	 * @param obj tag of the constructed value, assuming explicit tagging.
 	 *
	 * @return an offset int indicating where in the EncBufTree this 
	 * construction starts at.
	 *
	 * @see #endOf
	 */
	protected int encodeGenericConstructed(int obj)
	{
		int tag = encodeTag(true, obj, false); // delay output
		return encTree.addConstructedNode(tag, false);
	}

	/**
	 * End a region that started with encodeGenericConstructed.
	 *
	 * @param obj offset int that indicates where the constructed value
	 * started at.
	 *
	 * @see #encodeGenericConstructed
	 */
	public void endOf(int obj)
	{
		encTree.endOf(obj);
	}

	/**
	 * finishes the underlying EncBufTree.
	 */
	public void finish() 
	{
		encTree.finish();
	}
	
	// from BaseBEREncoder
	/**
	 * Place a byte in to the underlying EncBufTree.
	 *
	 * @param i the byte to insert.
	 */
	protected void putOctet(int i)
	{
		encTree.putOctet(i);
	}
	
	// from BaseBEREncoder
	/**
	 * The putOctets function is used to place a number of bytes into the
	 * underlying ASN1Encoder stream. 
	 *
	 * @param b a byte array having the octets that should be placed
	 * into the stream.
	 * @param offset the offset into the byte array to start at.
	 * @param length the number of bytes to insert.
	 */ 
	protected void putOctets(byte[] b, int offset, int length)
	{
		encTree.putOctets(b, offset, length);
	}

	/**
	 * Resets the underlying EncBufTree.
	 */
	public void reset()
	{
		encTree.reset();
	}

	/**
	 * Return a byte array representing this encoding.
	 *
	 * @return a byte array with the available contents of the encoder
	 */
	public byte[] toByteArray()
	{
		final byte[] buf = encTree.toByteArray();
		final int size = encTree.available();
		final byte[] out = new byte[size];
		System.arraycopy(buf, 0, out, 0, size);
		return out;
	}

	// from Object
	/**
	 * returns the fixed String of this encoder.
	 */
	public String toString()
	{
		return strings[1];
	}

	/**
	 * Write out this encoding on the output stream.
	 *
	 * @param out the OutputStream to write to.
	 *
	 * @return the number of bytes written.
	 */
	public int writeTo(OutputStream out) throws IOException
	{
		final byte[] buf = encTree.toByteArray();
		final int size = encTree.available();
		out.write(buf, 0, size);
		return size;
	}
}
