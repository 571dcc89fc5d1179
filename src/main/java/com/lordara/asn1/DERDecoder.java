package com.lordara.asn1;

import java.io.InputStream;

/**
 * Implementation of ASN1Decoder with Distinguished Encoding Rules.
 * This is an implementation of the BER decoder.  The main exception is 
 * that this class, in accordance with DER, cannot decode indefinite 
 * length encoding.
 */
public class DERDecoder extends BERDecoder
{

	/**
	 * error message for DER decoder exception
	 */
	private final static String errorMessage;

	static
	{
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			chars[i] ^= i%5==0?80:i%5==1?119:i%5==2?80:i%5==3?57:108;
		} while (++i < chars.length);
		errorMessage = new String(chars).intern();
	}

	/**
	 * Create a DERDecoder object.
	 *
	 * @param in an InputStream to decode.
	 */
	public DERDecoder(InputStream in)
	{
		super(in);
		forbidIndef = true;
	}

	/** 
	 * Creates a DERDecoder object.
	 * 
	 * @param in a byte array to decode from.
	 */
	public DERDecoder(byte[] in)
	{
		this(in, 0, in.length);
	}

	/** 
	 * Creates a DERDecoder object.
	 * 
	 * @param in a byte array to decode from.
	 * @param offset the offset in the byte array.
	 * @param length the number of bytes to start decoding from
	 *
	 */
	public DERDecoder(byte[] in, int offset, int length)
	{
		super(in, offset, length);
		forbidIndef = true;
	}

	/**
	 * Don't allow indefinite length encodings.
	 *
	 * @param doAllow true of false.
	 *
	 * Leave the forbidIndef variables to their default values. 
	 */
	public void allowIndefiniteLength(boolean doAllow)
	{
	}

	/**
	 * Decodes a boolean. tag, length and body are decoded here.
	 * FYI: Canonical encoding (at least for DER) requires 
	 * that it only be 00 if false and FF if true.
	 */
	public boolean decodeBoolean()
	{
		try {
			decodeTagAndLength();
			boolean b;
			checkTag(1);
			if (valueLength > 1)
				throw new ASN1Exception(errorMessage);
			int data = getOctet();
			if (data != 0 && data != 255)
				throw new ASN1Exception(errorMessage);
			b = (data==0)?false:true;
			return b;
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
