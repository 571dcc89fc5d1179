package com.lordara.asn1;

import java.io.OutputStream;

/**
 * Implementation of ASN1Encoder using Basic Encoding Rules.
 * Octets are written straight to the OutputStream; constructed values
 * use the indefinite length form and are closed by end-of-contents octets.
 */
public class BEREncoder extends BaseBEREncoder
{
	/**
	 * the tree-based encoder, holding only indefinite length nodes
	 */
	protected EncBufTree encTree;

	/**
	 * Creates a BEREncoder writing to the given OutputStream.
	 *
	 * @param out the OutputStream to write to.
	 */
	public BEREncoder(OutputStream out)
	{
		encTree = new EncBufTree(out);
	}

	public int encodeSequence()
	{
		return encodeGenericConstructed(16);
	}

	public int encodeSequence(boolean defaults)
	{
		return encodeGenericConstructed(16);
	}

	public int encodeSequenceOf()
	{
		return encodeGenericConstructed(16);
	}

	public int encodeSetOf()
	{
		return encodeGenericConstructed(17);
	}

	public int encodeExplicit(int originalTag)
	{
		return encodeGenericConstructed(originalTag);
	}

	/**
	 * Starts a constructed string of the given type, whose segments are
	 * encoded next and which is closed by endOf.
	 */
	public int encodeConstructedString(int type)
	{
		return encodeGenericConstructed(type);
	}

	/**
	 * Writes the tag and the indefinite length octet of a constructed value.
	 *
	 * @return the handle to pass to endOf.
	 */
	protected int encodeGenericConstructed(int tag)
	{
		return encTree.addConstructedNode(encodeTag(true, tag, false), true);
	}

	/**
	 * Writes the end-of-contents octets of the value started with the handle.
	 */
	public void endOf(int handle)
	{
		encTree.endOf(handle);
	}

	protected void putOctet(int b)
	{
		encTree.putOctet(b);
	}

	protected void putOctets(byte[] b, int offset, int length)
	{
		encTree.putOctets(b, offset, length);
	}
}
