package com.lordara.asn1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implementation of the ASN1 Encoder using Basic Encoding Rules.
 * This class is the base of the BER and DER encoders, for if
 * subclasses need to implement their own Output functions or 
 * Digesting outputs.
 */
public abstract class BaseBEREncoder extends ASN1Encoder
{
	/**
	 * Encoded exception texts, date formats, time zone and charset names.
	 */
	private final static String [] encodedStrings = {
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars(""))};

	/**
	 * The formats to use to convert
	 * Date objects in to GeneralizedTime with milliseconds.
	 */
	private final static String [] encodedDateFormats = {
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				decodeString(toDecodeChars("")),
				encodedStrings[1]};

	/**
	 * a field containing a single entry tag list to determine constraints
	 * Tagged types.
	 */
	protected int[] expectedTaglist;
	
	/**
	 * tag of the implicit tagged type of the component.
	 */
	protected int implicitTag;

	/**
	 * true if the next tag should be treated as implicit.
	 */
	protected boolean specialTag;

	/**
	 * creates a BaseBEREncoder.
	 * initializes the implicitTag and specialTag fields.
	 */
	public BaseBEREncoder()
	{
		specialTag = false;
		implicitTag = 0;
	}

	// from ASN1Encoder
	/**
	 * encode an ASN1Any.
	 *
	 * @param obj the ASN1Any to encode.
	 */
	public void encodeAny(ASN1Any obj)
	{
		byte[] encoded = obj.getEncoded();
		encodeAny(encoded, 0, encoded.length);
	}

	/**
	 * Encodes an abstract Integer in this syntax.
	 *
	 * @param obj an Integer to encode.
	 */ 
	public void encodeInteger(int obj)
	{
		encodeInteger(BigInteger.valueOf((long) obj));
	}

	/**
	 * encode an ASN1OID using the objectIdentifier tag.
	 *
	 * @param obj the oid to encode
	 */
	public void encodeObjectIdentifier(ASN1OID obj)
	{
		byte[] encoded = obj.encode();
		if (encoded == null)	
			throwASN1Exception(encodedStrings[0]);
		encodeTagAndLength(false, 6, encoded.length);
		putOctets(encoded, 0, encoded.length);
	}


	/**
	 * The putOctet function is used to place a byte into the underlying 
	 * ASN1Encoder stream.
	 *
	 * @param b the byte to place at the current offset of the stream.
	 */ 
	protected abstract void putOctet(int b);

	/**
	 * The putOctets function is used to place a number of bytes into the
	 * underlying ASN1Encoder stream. 
	 *
	 * @param obj a byte array having the octets that should be placed
	 * into the stream.
	 * @param offset the offset into the byte array to start at.
	 * @param length how many bytes to insert.
	 */ 
	protected abstract void putOctets(byte[] obj, int offset, int length);

	/**
	 * encode a tag into the underlying encoder.
	 *
	 * @param constructed whether the tag should denote a constructed
	 * encoding.
	 * @param tag the numeric class/tag to use.
	 *
	 * @return the tag used.
	 */
	protected int encodeTag(boolean constructed, int tag)
	{
		return encodeTag(constructed, tag, true);
	}

	/**
	 * encode a tag into the underlying encoder.
	 *
	 * @param constructed whether the tag should denote a constructed
	 * encoding.
	 * @param tag the numeric class/tag to use.
     * @param toStream whether to output the tag or not.
	 *
	 * @return the tag used.
	 */
	protected int encodeTag(boolean constructed, int tag, boolean toStream)
	{
		int outtag;
		/* enclose in specialTag block */
		if (specialTag) {
			outtag = implicitTag;
			specialTag = false;
		}
		else {
			outtag = tag;
		}
		/* end enclose in specialTag block */

		/* enclose in constructed block */
		if (constructed)
			outtag |= 0x20;
		/* end enclose in constructed block */

		/* enclose in expectedTag block */
		if (expectedTaglist != null) {
			boolean found=false;
			for(int i=0; i < this.expectedTaglist.length; i++) {
				if(outtag == expectedTaglist[i]) {
					found=true;
					break;
				}
			}
			expectedTaglist = null;
			if(!found) {
				throwASN1Exception(encodedStrings[4]+ASN1Tag.tagToString(outtag));
			}
		}
		if(toStream) {
			putOctet(outtag);
		}
		return outtag;
		/* end enclose in expectedTag block */

	}

	/**
	 * convenience function for throwing a ASN1Exception.
	 *
	 * @param t a Throwable to pass to the ASN1Exception
	 *
	 * @exception ASN1Exception always thrown, signalling
	 * that an error occurred's.
	 */
	protected void throwASN1Exception(Exception t)
	{
		throw sneakyThrow(new ASN1Exception(t));
	}

	// from ASN1Encoder
	/**
	 * encode an ASN1Any.
	 *
	 * @param obj the byte array to encode.
	 */
	public void encodeAny(byte[] obj)
	{
		encodeAny(obj, 0, obj.length);
	}
	
	/**
	 * Encodes an abstract Integer in this syntax.
	 *
	 * @param obj a long to encode.
	 */ 
	public void encodeInteger(long obj)
	{
		encodeInteger(BigInteger.valueOf((long) obj));
	}

	/**
	 * encode an ASN1OID using the objectIdentifier tag.
	 *
	 * @param oid the oid to encode
	 */
	public void encodeObjectIdentifier(String oid)
	{
		ASN1OID obj = new ASN1OID(oid);
		encodeObjectIdentifier(obj);
	}

	/**
	 * just in case a subclass needs to know where the 
	 * throwASN1Exception came from, this method is called.
	 *
	 * @param t a Throwable to pass to the ASN1Exception
	 * @param s additional error information to convey
	 *
	 * @exception ASN1Exception always thrown, signalling
	 * that an error occurred's.
	 */
	protected void throwASN1Exception(Exception t, String s) throws ASN1Exception
	{
		throw new ASN1Exception(t, s);
	}

	// from ASN1Encoder
	/**
	 * encode an ASN1Any.
	 *
	 * @param obj the byte array to encode.
	 * @param offset the offset of the bytes to encode.
	 * @param length the number of bytes to encode.
	 */
	public void encodeAny(byte[] obj, int offset, int length)
	{
		if( offset<0 || length>obj.length || length-offset<0 || length<0 ) {
			throwASN1Exception(new IndexOutOfBoundsException());
		}
		if(length==0)
			return;
		byte tag = obj[offset];
		encodeTag((tag & 0x20)!=0, (int) tag & 0xFF);
		putOctets(obj, offset + 1, length - 1);
	}
	
	/**
	 * Encodes an abstract Integer in this syntax.
	 *
	 * @param obj a BigInteger to encode.
	 */ 
	public void encodeInteger(BigInteger obj)
	{
		int offset = 0;
		byte[] bytes = obj.toByteArray();
		/* A leading zero byte is skipped as long as the
		 * following byte does not have its high bit set.
		 */
		if (bytes.length > 1) {
			offset = 0;
			do {
				if (bytes[offset] == 0) {
					// the zero byte is needed to keep the number positive
					if ((bytes[offset+1] & 0x80) != 0)
						break;
				}
				else
					break;
			} while (++offset < bytes.length);
		}
		encodeTagAndLength(false, 2, bytes.length-offset);
		putOctets(bytes, offset, bytes.length - offset);
	}

	/**
	 * convenience function for throwing a ASN1Exception.
	 *
	 * @param s a String to pass to the ASN1Exception.
	 *
	 * @exception ASN1Exception always thrown, signalling
	 * that an error occurred's.
	 */
	protected void throwASN1Exception(String s)
	{
		throw sneakyThrow(new ASN1Exception(s));
	}

	/**
	 * Decodes an obfuscated char array in place.
	 *
	 * @param input the encoded char array.
	 *
	 * @return the decoded, interned string.
	 */
	private static String decodeString(char[] input)
	{
		int i=0;
		do {
			input[i]^=i%5==0?53:i%5==1?3:i%5==2?76:i%5==3?35:120;
		} while(++i<input.length);
		return new String(input).intern();
	}

/**
 * Prepares an obfuscated string for decodeString.
 *
 * @param what the encoded string.
 *
 * @return the chars of the string, the only char of a
 * single char string already unmasked.
 */
private static char[] toDecodeChars(String what) 
{
char[] in = what.toCharArray();
int length;
do {
    length = in.length;
    if(length>=2)
        return in;
} while(length==0);
in[0]^='x';
return in;
}

	/**
	 * convert a char array to byte array.
	 *
	 * @param obj char array to convert.
	 *
	 * @return a byte[] with the converted char array.
	 */
	protected static byte[] charArrayToByteArray(char[] obj)
	{
		byte[] out = new byte[obj.length * 2];
		int offset = 0;
		for (int i=0; i<obj.length; i++) {
			out[offset] = (byte) ((obj[i] & 0xFF00) >>> 8);
			out[offset + 1] = (byte) (obj[i] & 0x00FF);
			offset += 2;
		}
		return out;
	}

	// from ASN1Encoder
	/**
	 * Encodes an abstract CharacterString in this syntax:
	 *
	 * @param obj the String to encode.
	 */ 
	public void encodeBMPString(String obj)
	{
		byte[] b = charArrayToByteArray(obj.toCharArray());
		encodeTagAndLength(false, 30, b.length);
		putOctets(b, 0, b.length);
	}

	// from ASN1Encoder
	/**
	 * Encodes an abstract BitString in this syntax:
	 *
	 * @param obj an BitString to encode.
	 */ 
	public void encodeBitString(ASN1BitString obj)
	{
		int pad = obj.getUnusedBits();
		byte[] value = obj.getAsByteArray();
		encodeTagAndLength(false, 3, value.length + 1);
		putOctet(pad);
		putOctets(value, 0, value.length);
	}

	// from ASN1Encoder
	/**
	 * Encodes an abstract Boolean in this syntax.
	 *
	 * @param obj a Boolean to encode.
	 */ 
	public void encodeBoolean(boolean obj)
	{
		encodeTagAndLength(false, 1, 1);
		if (obj)
			putOctet( 0xFF);
		else
			putOctet(0);
	}

	// from ASN1Encoder
	/**
	 * called before a Non-Primitive member of a choice to 
	 * determine if the subord part of the component is 
	 * valid.
	 *
	 * @param tag the last encountered probable tag 
	 * (this is only an estimate)
	 * @param subords all possible subordinate types
	 */
	public void encodeChoice(int tag, int[] subords)
	{
		expectedTaglist = subords;
	}

	// from ASN1Encoder
	/**
	 * this function determines if the default value should
	 * be encoded, or left out entirely.
	 * 
	 * @return always false - the default value will not be encoded. 
	 */ 
	public boolean encodeDefault()
	{
		return false;
	}

	/**
	 * Encodes an abstract Enumerated in this syntax.
	 *
	 * @param obj an int to encode.
	 */ 
	public void encodeEnumeration(int obj)
	{
		int offset = 0;
		byte[] bytes = BigInteger.valueOf((long) obj).toByteArray();
		if (bytes.length > 1) {
			offset = 0;
			do {
				if (bytes[offset] == 0) {
					// the zero byte is needed to keep the number positive
					if ((bytes[offset+1] & 0x80) != 0)
						break;
				}
				else
					break;
			} while (++offset < bytes.length);
		}
		encodeTagAndLength(false, 10, bytes.length-offset);
		putOctets(bytes, offset, bytes.length - offset);
	}

	/**
	 * Encodes an abstract GeneralizedTime in this syntax.
 	 *
	 * @param obj a GeneralizedTime to encode.
	 */ 
	public void encodeGeneralizedTime(Date obj)
	{
		String format = encodedStrings[1],
			tz = encodedStrings[2],
			cs = encodedStrings[3];
		TimeZone tempTz = TimeZone.getTimeZone(tz);
		DateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(tempTz);
		String result = formatter.format(obj);
		try {
			byte[] dest = result.getBytes(cs);
			encodeTagAndLength(false, 24, dest.length);
			putOctets(dest, 0, dest.length);
		} catch(UnsupportedEncodingException e) {}
	}

	/**
	 * Encodes an abstract Generalized-time -millis in this syntax.
 	 *
	 * @param obj a GeneralizedTime to encode.
	 */ 
	public void encodeGeneralizedTimeMillis(Date obj)
	{
		String format;
		String tz = encodedStrings[2],
			cs = encodedStrings[3];
		TimeZone tempTz = TimeZone.getTimeZone(tz);
		long val = obj.getTime();
		if((val%1000)==0) {
			format = encodedDateFormats[3];
		} else if((val%100)==0) {
			format = encodedDateFormats[2];
		} else if((val%10)==0) {
			format = encodedDateFormats[1];
		} else {
			format = encodedDateFormats[0];
		}
		DateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(tempTz);
		String result = formatter.format(obj);
		try {
			byte[] dest = result.getBytes(cs);
			encodeTagAndLength(false, 24, dest.length);
			putOctets(dest, 0, dest.length);
		} catch(UnsupportedEncodingException e) {}
	}

	/**
	 * Encodes a genericString using type parameter as the actual tag.
	 * Used to encode PrintableString, T61String and other similar strings.
	 *@param type the type of  tag used for the string.
	 *@param obj the string to encode.
	 */
	protected void encodeGenericString(int type, String obj)
	{
		if(obj==null) {
			encodeTagAndLength(false, type, 0);
			return;
		}
		try {
			byte[] temp = obj.getBytes(encodedStrings[3]);
			encodeTagAndLength(false, type, temp.length);
			putOctets(temp, 0, temp.length);
		} catch(UnsupportedEncodingException e) {}
	}

	// from ASN1Encoder
	/**
	 * Encodes an IA5String in this syntax.
	 *
	 * @param obj an IA5String to encode.
	 */ 
	public void encodeIA5String(String obj)
	{
		encodeGenericString(22, obj);
	}

	/**
	 * Encodes the length bit-string in to the encoding.
	 *
	 * @param length a length to encode.
	 */ 
	protected void encodeLength(int length)
	{
		byte[] bytes = { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length };
		if (length == 0) {
			putOctet(0);
		} else if (length == -1) {
			putOctet(0x80);
        } else if (length < 128) {
            putOctet(length);
		} else {
			int lenlen, offset;
			if (length > 255) {
				if (length > 65535) {
					if (length > 16777215) {
						lenlen = 4;
						offset = 0;
					}
					else {
						lenlen = 3;
						offset = 1;
					}
				} else {
					lenlen = 2;
					offset = 2;
				}
			} else {
				lenlen = 1;
				offset = 3;
			}
			putOctet(  0x80 | lenlen);
			putOctets(bytes, offset, lenlen);
		}
	}

	// from ASN1Encoder
	/**
	 * encode a null vaue.
	 */
	public void encodeNull()
	{
		encodeTagAndLength(false, 5, 0);
	}

	// from ASN1Encoder
	/**
	 * Encodes an NumericString in this syntax.
	 *
	 * @param obj an NumericString to encode.
	 */ 
	public void encodeNumericString(String obj)
	{
		encodeGenericString(18, obj);
	}

	// from ASN1Encoder
	/**
	 * Encodes an Octet string in this syntax.
	 *
	 * @param obj a byte [] to encode.
	 * @param offset the offset into the byte array to start at.
	 * @param length the number of bytes to put in.
	 */ 
	public void encodeOctetString(byte[] obj, int offset, int length)
    {
		encodeTagAndLength(false, 4, length);
		putOctets(obj, offset, length);
	}
	
	// from ASN1Encoder
	/**
	 * Encodes an PrintableString in this syntax.
	 *
	 * @param obj an PrintableString to encode.
	 */ 
	public void encodePrintableString(String obj)
	{
		encodeGenericString(19, obj);
	}
	
	// from ASN1Encoder
	/**
	 * Encodes an T61String in this syntax by calling encodeGenericString.
	 *
	 * @param obj an T61String to encode.
	 */
	public void encodeT61String(String obj)
	{
		encodeGenericString(20, obj);
	}

	/**
	 * Encodes the tag and length values in to the encoding stream.
	 *
	 * @param explicit whether the tag should denote a constructed
	 * encoding.
	 * @param type the type of the tag used.
	 * @param length the length of bytes for this encoding type.
	 */ 
	protected void encodeTagAndLength(boolean explicit, int type, int length)
	{
		encodeTag(explicit, type);
		encodeLength(length);
	}

	/**
	 * Encodes an UTCTime in this syntax.
	 *
	 * @param obj an UTCTime to encode.
	 */ 
	public void encodeUTCTime(Date obj)
	{
		String format = encodedStrings[5],
			tz = encodedStrings[2],
			cs = encodedStrings[3];
		TimeZone tempTz = TimeZone.getTimeZone(tz);
		DateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(tempTz);
		String result = formatter.format(obj);
		try {
			byte[] dest = result.getBytes(cs);
			encodeTagAndLength(false, 23, dest.length);
			putOctets(dest, 0, dest.length);
		} catch(UnsupportedEncodingException e) {}
	}

	/**
	 * Encodes a UTF8String in this syntax.
	 *
	 * @param obj a UTF8String to encode.
	 *
	 * @exception ASN1Exception if anything goes wrong during the
	 * encoding.
	 */ 
	public void encodeUTF8String(String obj) throws ASN1Exception
	{
		byte[] temp = null;
		try {
			temp = obj.getBytes(encodedStrings[7]);
		}
		catch (Exception e) {
			e.printStackTrace();
			throwASN1Exception(e, encodedStrings[6]);
		}
		if (temp != null) {
			encodeTagAndLength(false, 12, temp.length);
			putOctets(temp, 0, temp.length);
		}
	}

	// from ASN1Encoder
	/**
	 * Encodes an VisibleString in this syntax.
	 *
	 * @param obj an VisibleString to encode.
	 */ 
	public void encodeVisibleString(String obj)
	{
		encodeGenericString(26, obj);
	}
	
	// from ASN1Encoder
	/**
	 *Size constraints are ignored.
	 *@param x smallest size
	 *@param y largest size
	*/
	public void nextHasSizeConstraints(long x, long y)
    {
	}

	// from ASN1Encoder
	/**
	 *Alphabet constraints are ignored.
	*/
	public void nextHasAlphabetConstraint(String a)
    {
	}

	// from ASN1Encoder
	/**
	 * notifies this object that the next tag should be
	 * implicit.
	 *
	 * @param tag the implicit tag to use when encoding the next
	 * tag.
	 */
	public void nextIsImplicit(int tag)
	{
		specialTag = true;
		implicitTag = tag;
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
