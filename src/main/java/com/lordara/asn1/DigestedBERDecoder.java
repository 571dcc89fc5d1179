package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * ASN.1 Decoder that places the underlying InputStream inside 
 * a DigestedInputStream.
 * For any other purposes, the regular BER decoder may be used.
 */
public class DigestedBERDecoder extends BERDecoder
{
	/**
	 * the DigestedInputStream used by this decoder
	 */
	private DigestedInputStream digestInput;

	/**
	 * Creates a DigestedBERDecoder object from the given inputstream.
	 * 
	 * @param in an InputStream to decode from.
	 */
	public DigestedBERDecoder(InputStream in)
	{
		super(in);
		this.digestInput = new DigestedInputStream(new BufferedInputStream(in),8);
		input = this.digestInput;
	}

	/** 
	 * Creates a DigestedBERDecoder object from this byte array.
	 * 
	 * @param in a byte array to decode from.
	 */
	public DigestedBERDecoder(byte[] in)
	{
		this(in, 0, in.length);
	}

	/** 
	 * Creates a DigestedBERDecoder object from this byte array.
	 * 
	 * @param in a byte array to decode from.
	 * @param offset the offset in the byte array.
	 * @param length the number of bytes to start decoding from
	 *
	 */
	public DigestedBERDecoder(byte[] in, int offset, int length)
	{
		super(in, offset, length);
		ByteArrayInputStream newIn = new 
			ByteArrayInputStream(in, offset, length);
		this.digestInput = new DigestedInputStream
			(new BufferedInputStream(newIn),8);
		input = this.digestInput;
	}
	
	/**
	 * start digestion.
	 *
	 * @return true if digesting started,
	 * false if the digest file could not be opened.
	 */
	public boolean digestStart()
	{
		return digestInput.digestStart();
	}

	/**
	 * stop digestion.
	 */
	public void digestStop()
	{
		digestInput.digestStop();
	}

	/**
	 * get the previous digest.
	 *
	 * @return the latest MessageDigest that digested 
	 * from the Stream.
	 */
	public MessageDigest[] popMessageDigest()
	{
		return digestInput.popMessageDigest();
	}

	/**
	 * set a new digest for digesting this stream.
	 *
	 * @param digests the new MessageDigests that follow the
	 * current ones.
	 */
	public void pushMessageDigest(MessageDigest []digests)
	{
		digestInput.pushMessageDigest(digests);
	}
}
