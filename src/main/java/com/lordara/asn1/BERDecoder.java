package com.lordara.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Implementation of ASN1Decoder with Basic Encoding Rules.
 * Every octet is read through the field <code>input</code>, which subclasses may replace
 * by another PushbackInputStream; the next identifier octet is peeked by reading and
 * unreading it. Each open constructed value is kept as a SequenceBound.
 */
public class BERDecoder extends ASN1Decoder
{
	/** the stream all octets are read from */
	protected PushbackInputStream input;

	/** true if indefinite length encodings are rejected */
	protected boolean forbidIndef = false;

	/** identifier octet read by the last decodeTagAndLength */
	protected int currentTag;

	/** length read by the last decodeTagAndLength, -1 if indefinite */
	protected int valueLength;

	private int implicitTag = -1;
	private int position = 0;
	private final Stack bounds = new Stack();
	private ByteArrayOutputStream capture;

	public BERDecoder(InputStream in)
	{
		input = new PushbackInputStream(in);
	}

	public BERDecoder(byte[] in)
	{
		this(in, 0, in.length);
	}

	public BERDecoder(byte[] in, int offset, int length)
	{
		this(new ByteArrayInputStream(in, offset, length));
	}

	/**
	 * Allows or forbids indefinite length encodings.
	 */
	public void allowIndefiniteLength(boolean doAllow)
	{
		forbidIndef = !doAllow;
	}

	/**
	 * Reads one octet of the value.
	 *
	 * @exception ASN1Exception at the end of the data.
	 */
	protected int getOctet()
	{
		int b;
		try {
			b = input.read();
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
		if (b < 0)
			throw new ASN1Exception("unexpected end of data");
		position++;
		if (capture != null)
			capture.write(b);
		return b;
	}

	private byte[] getOctets(int length)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] buf = new byte[Math.min(length, 4096)];
		int left = length;
		try {
			while (left > 0) {
				int n = input.read(buf, 0, Math.min(left, buf.length));
				if (n < 0)
					throw new ASN1Exception("unexpected end of data");
				out.write(buf, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
		position += length;
		byte[] result = out.toByteArray();
		if (capture != null)
			capture.write(result, 0, result.length);
		return result;
	}

	/** the next octet without consuming it, or -1 at the end of the data */
	private int peekOctet()
	{
		try {
			int b = input.read();
			if (b >= 0)
				input.unread(b);
			return b;
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
	}

	/**
	 * Reads an identifier octet and a length into currentTag and valueLength.
	 */
	protected void decodeTagAndLength()
	{
		currentTag = getOctet();
		if ((currentTag & 0x1F) == 0x1F)
			throw new ASN1Exception("multi-octet tags are not supported");
		int first = getOctet();
		if (first < 0x80) {
			valueLength = first;
		} else if (first == 0x80) {
			if (forbidIndef)
				throw new ASN1Exception("indefinite length is not allowed");
			if ((currentTag & 0x20) == 0)
				throw new ASN1Exception("indefinite length of a primitive value");
			valueLength = -1;
		} else {
			int count = first & 0x7F;
			if (count > 4)
				throw new ASN1Exception("length field too long");
			long length = 0;
			for (int i = 0; i < count; i++)
				length = (length << 8) | getOctet();
			if (length > Integer.MAX_VALUE)
				throw new ASN1Exception("length too large");
			valueLength = (int) length;
		}
		if (valueLength > 0 && !bounds.empty()) {
			SequenceBound outer = (SequenceBound) bounds.peek();
			if (!outer.isIndefinite())
				outer.reachesEnd(position + valueLength);
		}
	}

	/**
	 * Checks the tag read last against the pending implicit tag, or else
	 * against the given tag, ignoring the constructed bit.
	 */
	protected void checkTag(int tag)
	{
		int expected = implicitTag >= 0 ? implicitTag : tag;
		implicitTag = -1;
		if ((currentTag & ~0x20) != (expected & ~0x20))
			throw new ASN1Exception("unexpected tag " + ASN1Tag.tagToString(currentTag)
				+ ", expected " + ASN1Tag.tagToString(expected));
	}

	private boolean atEnd(SequenceBound bound)
	{
		if (bound.isIndefinite()) {
			int next = peekOctet();
			if (next < 0)
				throw new ASN1Exception("missing end-of-contents octets");
			return next == 0;
		}
		return bound.reachesEnd(position);
	}

	private int openConstructed(int tag)
	{
		decodeTagAndLength();
		checkTag(tag);
		if ((currentTag & 0x20) == 0)
			throw new ASN1Exception("constructed value expected, found "
				+ ASN1Tag.tagToString(currentTag));
		bounds.push(new SequenceBound(currentTag, valueLength, position));
		return bounds.size();
	}

	public int decodeSequence()
	{
		return openConstructed(16);
	}

	public int decodeSequenceOf()
	{
		return openConstructed(16);
	}

	public int decodeSetOf()
	{
		return openConstructed(17);
	}

	public int decodeExplicit(int tag)
	{
		return openConstructed(tag);
	}

	/**
	 * Returns true and closes the constructed value of the handle (and any
	 * value opened inside it) if it is exhausted; returns false otherwise.
	 */
	public boolean endOf(int handle)
	{
		if (handle <= 0 || handle > bounds.size())
			return true;
		while (bounds.size() >= handle) {
			SequenceBound bound = (SequenceBound) bounds.peek();
			if (!atEnd(bound))
				return false;
			if (bound.isIndefinite() && (getOctet() != 0 | getOctet() != 0))
				throw new ASN1Exception("malformed end-of-contents octets");
			bounds.pop();
		}
		return true;
	}

	public void nextIsImplicit(int tag)
	{
		implicitTag = tag;
	}

	/**
	 * Returns true if the next value is absent: the enclosing value is
	 * exhausted or the next tag differs from the given one.
	 */
	public boolean nextIsOptional(int tag)
	{
		if (!bounds.empty() && atEnd((SequenceBound) bounds.peek()))
			return true;
		int next = peekOctet();
		return next < 0 || (next & ~0x20) != (tag & ~0x20);
	}

	public boolean nextIsDefault(int tag)
	{
		return nextIsOptional(tag);
	}

	/**
	 * Returns the next identifier octet, or -1 at the end of the data.
	 */
	public int peekNextTag()
	{
		return peekOctet();
	}

	/**
	 * Returns the next tag without the constructed bit, without consuming it;
	 * the caller checks it against its alternatives.
	 */
	public int decodeChoice(int[] tags)
	{
		int next = peekOctet();
		if (next < 0)
			throw new ASN1Exception("unexpected end of data");
		return next & ~0x20;
	}

	public void skipNextTag()
	{
		implicitTag = -1;
		skipValue();
	}

	private void skipValue()
	{
		decodeTagAndLength();
		if (valueLength >= 0) {
			getOctets(valueLength);
			return;
		}
		while (peekOctet() != 0)
			skipValue();
		if (getOctet() != 0 | getOctet() != 0)
			throw new ASN1Exception("malformed end-of-contents octets");
	}

	/**
	 * Returns the whole encoding (tag, length and value) of the next value.
	 */
	public byte[] decodeAnyAsByteArray()
	{
		implicitTag = -1;
		capture = new ByteArrayOutputStream();
		try {
			skipValue();
			return capture.toByteArray();
		} finally {
			capture = null;
		}
	}

	public ASN1Any decodeAny()
	{
		return new ASN1Any(decodeAnyAsByteArray());
	}

	/**
	 * Reads the contents of a value of the given universal tag; a constructed
	 * encoding is read as the concatenation of its segments.
	 */
	private byte[] readContents(int tag)
	{
		decodeTagAndLength();
		checkTag(tag);
		if ((currentTag & 0x20) == 0)
			return getOctets(valueLength);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bounds.push(new SequenceBound(currentTag, valueLength, position));
		int handle = bounds.size();
		while (!endOf(handle)) {
			byte[] segment = readContents(tag);
			out.write(segment, 0, segment.length);
		}
		return out.toByteArray();
	}

	public BigInteger decodeInteger()
	{
		byte[] contents = readContents(2);
		if (contents.length == 0)
			throw new ASN1Exception("empty INTEGER");
		return new BigInteger(contents);
	}

	public int decodeIntegerAsInt()
	{
		BigInteger value = decodeInteger();
		if (value.bitLength() > 31)
			throw new ASN1Exception("INTEGER too large: " + value);
		return value.intValue();
	}

	public boolean decodeBoolean()
	{
		byte[] contents = readContents(1);
		if (contents.length != 1)
			throw new ASN1Exception("BOOLEAN of length " + contents.length);
		return contents[0] != 0;
	}

	public byte[] decodeOctetString()
	{
		return readContents(4);
	}

	public ASN1OID decodeObjectIdentifier()
	{
		ASN1OID oid = new ASN1OID();
		oid.decode(readContents(6));
		return oid;
	}

	public ASN1BitString decodeBitString()
	{
		byte[] contents = readContents(3);
		if (contents.length == 0 || contents[0] < 0 || contents[0] > 7)
			throw new ASN1Exception("malformed BIT STRING");
		return new ASN1BitString(contents[0], Arrays.copyOfRange(contents, 1, contents.length));
	}

	private String decodeString(int tag, Charset charset)
	{
		return new String(readContents(tag), charset);
	}

	public String decodeUTF8String()
	{
		return decodeString(12, StandardCharsets.UTF_8);
	}

	public String decodeNumericString()
	{
		return decodeString(18, StandardCharsets.ISO_8859_1);
	}

	public String decodePrintableString()
	{
		return decodeString(19, StandardCharsets.ISO_8859_1);
	}

	public String decodeT61String()
	{
		return decodeString(20, StandardCharsets.ISO_8859_1);
	}

	public String decodeIA5String()
	{
		return decodeString(22, StandardCharsets.ISO_8859_1);
	}

	public String decodeVisibleString()
	{
		return decodeString(26, StandardCharsets.ISO_8859_1);
	}

	public String decodeBMPString()
	{
		return decodeString(30, StandardCharsets.UTF_16BE);
	}

	public Date decodeUTCTime()
	{
		return parseTime(decodeString(23, StandardCharsets.ISO_8859_1), false);
	}

	public Date decodeGeneralizedTime()
	{
		return parseTime(decodeString(24, StandardCharsets.ISO_8859_1), true);
	}

	/**
	 * Parses YYMMDDhhmm[ss] (UTCTime) or YYYYMMDDhh[mm[ss[.fff]]] (GeneralizedTime),
	 * followed by Z, +hhmm or -hhmm; a time without zone is taken as UTC.
	 */
	private static Date parseTime(String s, boolean generalized)
	{
		try {
			int i = generalized ? 4 : 2;
			int year = Integer.parseInt(s.substring(0, i));
			if (!generalized)
				year += year < 50 ? 2000 : 1900;
			int[] fields = new int[5]; // month, day, hour, minute, second
			int count = 0;
			while (count < 5 && i + 2 <= s.length() && Character.isDigit(s.charAt(i))) {
				fields[count++] = Integer.parseInt(s.substring(i, i + 2));
				i += 2;
			}
			if (count < (generalized ? 3 : 4))
				throw new IllegalArgumentException();
			int millis = 0;
			if (generalized && i < s.length() && (s.charAt(i) == '.' || s.charAt(i) == ',')) {
				int start = ++i;
				while (i < s.length() && Character.isDigit(s.charAt(i)))
					i++;
				millis = Integer.parseInt((s.substring(start, i) + "00").substring(0, 3));
			}
			int offset = 0;
			if (i < s.length() && s.charAt(i) == 'Z') {
				i++;
			} else if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
				offset = (Integer.parseInt(s.substring(i + 1, i + 3)) * 60
					+ Integer.parseInt(s.substring(i + 3, i + 5))) * 60000;
				if (s.charAt(i) == '-')
					offset = -offset;
				i += 5;
			}
			if (i != s.length())
				throw new IllegalArgumentException();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.setLenient(false);
			cal.set(year, fields[0] - 1, fields[1], fields[2], fields[3], fields[4]);
			cal.set(Calendar.MILLISECOND, millis);
			return new Date(cal.getTimeInMillis() - offset);
		} catch (RuntimeException e) {
			throw new ASN1Exception(e, "malformed time value: " + s);
		}
	}
}
