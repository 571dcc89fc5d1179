/*
 * Models one certificate-style extension: an OID, a critical flag and the value bytes, which
 * outside the encode and decode hooks hold the complete OCTET STRING encoding, tag and length
 * included. decode reads SEQUENCE {OID, optional BOOLEAN, value}, then decodeExtValue0 strips the
 * OCTET STRING header so a subclass's decodeExtValue sees only the contents, and puts the full
 * bytes back. encode does the reverse for subclasses: encodeExtValue fills extVal with contents
 * and encodeExtValue0 adds the header. Setters raise modified, which makes getExtValue rewrap the
 * value.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.DERDecoder;
import com.lordara.cryptox.util.Hex;

public class Extension extends ASN1Object
{
	/**
	 * Loaded on the first encode from the class name in labels[0] and cached for later calls.
	 */
	static Class baseClass;
	protected ASN1OID extId = new ASN1OID();
	protected boolean critical = false;
	/**
	 * Full OCTET STRING encoding of the value, or null when none has been set.
	 */
	protected byte[] extVal = null;

	// ################################################################
	// STATIC
	// ################################################################

	private static final String[] labels;

	public final String toString()
	{
		return this.toString(0);
	}

	// ################################################################
	// METHOD
	// ################################################################

	public Extension(){
	}

	/**
	 * Decodes the given DER bytes, keeps a copy in encoded and clears modified so the stored bytes
	 * count as current.
	 */
	public Extension(byte[] extension)
		throws CloneNotSupportedException
	{
		DERDecoder dec = new DERDecoder(extension);
		this.decode(dec);
		this.encoded = (byte[])extension.clone();
		this.modified = false;
	}

	public final String toString(int indentDepth)
	{
		StringBuffer sb = new StringBuffer(80);
		toString(sb, indentDepth);
		return new String(sb);
	}

	public void toString(StringBuffer sb, int indentDepth)
	{
		indent(sb,indentDepth);
		sb.append(labels[1]);
		sb.append(this.extId.get());
		sb.append(':');
		if(this.critical)
		{
			sb.append(labels[3]);
		}
		sb.append("\n");
		if(this.extVal == null)
		{
			indent(sb,indentDepth+1);
			sb.append(labels[2]);
			if(!strictMode) return;
		}

		String tmp = null;
		// Offset of the OCTET STRING contents: for 04 05 … the short-form length gives 2; for 04
		// 81 C8 … the 0x81 byte gives 2+1 = 3.
		int x = this.extVal.length > 1 && (this.extVal[1] & 0x80) != 0 ? 2+(this.extVal[1] & 0x7F) : 2;
		// The inner value's tag, or -1 when the contents are empty.
		int tag = x < this.extVal.length ? this.extVal[x] & 0xFF : -1;

		// String-typed inner values are printed as text; anything else, or a failed string decode,
		// falls back to a hex dump.
		if (tag >= 0 && ASN1StringFactory.isString(tag))
		{
			try {
				tmp = ASN1Any.decodeAsString(new DERDecoder(this.extVal,x,this.extVal.length-x));
				indent(sb,indentDepth+1);
			}
			catch(ASN1Exception e){
				tmp = Hex.prettyDump(this.extVal,48,' ',indentDepth+1);
			}
		}
		else {
			tmp = Hex.prettyDump(this.extVal,48,' ',indentDepth+1);
		}

		sb.append(tmp);
		sb.append('\n');
	}

	/**
	 * Subclasses return true to make encode write nothing at all.
	 */
	protected boolean shouldOmitted()
	{ // by default, always false. To be overrided by returning true.
		return false;
	}

	/**
	 * DECODER
	 */
	public void decode(ASN1Decoder decoder)
	{
		int extlen = decoder.decodeSequence();
		this.extId = decoder.decodeObjectIdentifier();
		

		// When nextIsOptional(1) holds, the BOOLEAN is treated as absent and critical takes the
		// DER default false.
		if(decoder.nextIsOptional(1))
		{
			this.critical = false;
			if(strictMode)
				this.critical = decoder.decodeBoolean();
		}
		else
		{
			this.critical = decoder.decodeBoolean();
		}
		
		this.extVal = decoder.decodeAnyAsByteArray();

		decoder.endOf(extlen);

		// Must run after extVal is set, since it unwraps that field for the subclass hook.
		decodeExtValue0();
	}

	protected void decodeExtValue(){
		// Default does nothing.
	}

	/**
	 * Trace: 04 03 AA BB CC gives the hook AA BB CC; 04 81 C8 … gives it everything after the
	 * third byte.
	 */
	protected void decodeExtValue0(){
		// While decodeExtValue() runs, extVal holds the contents of the
		// OCTET STRING; afterwards the full encoding is restored.
		byte[] orig = this.extVal;
		if(orig == null || orig.length < 2)
			throw new IllegalArgumentException("malformed extension value");
		int x;
		x = orig[1];
		if((x & 0x80) == 0){ // short-form length
			// A short-form length longer than the bytes that follow is rejected.
			if((x & 0x7F) > orig.length-2)
				throw new IllegalArgumentException("malformed extension value");
			byte[] tmp = new byte[x&0x7F];
			this.extVal = tmp;
			System.arraycopy(orig,2,tmp,0,tmp.length);
			if(!strictMode)
			{
				decodeExtValue();
				// Restores the full encoding and clears modified so the decoded value counts as
				// unchanged.
				this.extVal = orig;
				this.modified = false;
				return;
			}
		}

		// Long form: the low seven bits count the length bytes, and the contents are taken as all
		// bytes after them.
		x = orig[1] & 0x7F;
		if(x > orig.length-2)
			throw new IllegalArgumentException("malformed extension value");
		byte[] tmp = new byte[orig.length-x-1-1];
		this.extVal = tmp;
		System.arraycopy(orig,2+x,tmp,0,tmp.length);
		decodeExtValue();
		this.extVal = orig;
		this.modified = false;
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		if(shouldOmitted()) return;
		Class type = this.getClass();
		
		// A missing class is rethrown as NoClassDefFoundError with the lookup failure as its
		// cause.
		if(baseClass == null){
			try {
				baseClass = Class.forName(labels[0]);
			}catch(ClassNotFoundException e){
				NoClassDefFoundError ee = new NoClassDefFoundError();
				ee.initCause(e);
				throw ee;
			}
		}
		
		// Only subclass instances rebuild their value; a plain Extension writes extVal exactly as
		// stored.
		if(type != baseClass){
			encodeExtValue0();

		}

		int trailer = encoder.encodeSequence();
		encoder.encodeObjectIdentifier(this.extId);
		// False is left out because DER omits a value equal to the default.
		if(this.critical)
		{
			encoder.encodeBoolean(true);    //critical is default as FALSE
		}
		encoder.encodeAny(this.extVal);
		encoder.endOf(trailer);
	}

	protected void encodeExtValue() throws ASN1Exception
	{ // Default does nothing.
	}

	/**
	 * Example: 5 content bytes become 04 05 plus the contents; 300 bytes become 04 82 01 2C plus
	 * the contents.
	 */
	protected void encodeExtValue0() throws ASN1Exception
	{ // Wraps the value produced by encodeExtValue() into an OCTET STRING
		final boolean strict = strictMode;

		encodeExtValue();

		byte[] tmp;
		int x = this.extVal.length;
		int k;

		if(x < 128)
		{
			tmp = new byte[x+2];
			tmp[0] = (byte)0x04;
			tmp[1] = (byte)x;
			System.arraycopy(this.extVal,0,tmp,2,x);
			if(!strict){
				this.extVal = tmp;
				this.modified = false;
				return;
			}
		}

		// Big-endian length; the last k bytes of this array become the length field.
		byte[] y = new byte[4];
		y[0] = (byte) (x>>>24);
		y[1] = (byte) ((x>>>16) & 0xFF);
		y[2] = (byte) ((x>>>8) & 0xFF);
		y[3] = (byte) (x & 0xFF);

		// Outside strictMode k is the fewest bytes holding the length: up to 255 needs 1, up to
		// 65535 needs 2, up to 16777215 needs 3, larger needs 4.
		if(x>255){
			if(x>65535){
				if(x>16777215 && !strict){
					k=4; // 4-bytes
				}
				else if(strict) {
					k=1; // 1-byte
				}
				else{
					k=3; // 3-bytes
				}
			}
			else if(strict){
				k=1; // 1-byte
			}
			else {
				k=2; // 2-bytes
			}
		}
		else{
			k=1; // 1-byte
		}

		tmp = new byte[this.extVal.length+k+2];
		tmp[0] = (byte)0x04;
		tmp[1] = (byte)(k|0x80);
		System.arraycopy(y,4-k,tmp,2,k);
		System.arraycopy(this.extVal,0,tmp,2+k,this.extVal.length);

		this.extVal = tmp;
		this.modified = false;
	}

	public String getExtName()
	{
		return this.extId.getName();
	}

	public String getExtOID()
	{
		return this.extId.get();
	}

	/**
	 * Rewraps when modified or null; any failure during that leaves and returns null.
	 */
	public byte[] getExtValue()
	{
		if(this.modified || this.extVal == null)
		{
			try {
				this.encodeExtValue0();
			}catch(Exception e){
				this.extVal = null;
			}
		}
		return this.extVal;
	}

	/**
	 * Appends labels[4] once per depth level.
	 */
	protected void indent(StringBuffer sb, int indentDepth)
	{
		boolean strict = strictMode;
		for(int i=0;i<indentDepth;++i)
		{
			sb.append(labels[4]);
			if(strict) break;
		}
	}

	public boolean isCritical()
	{
		return(this.critical);
	}

	/**
	 * Each setter raises modified so the next getExtValue rebuilds the value.
	 */
	public void setCritical(boolean critical)
	{
		this.modified = true;
		this.critical = critical;
	}

	public void setExtension(byte[] encoded_val)
	{
		this.modified = true;
		this.extVal = encoded_val;
	}

	public void setExtensionID(String oid)
	{
		this.modified = true;
		this.extId.set(oid);
	}

	// Labels are stored scrambled and unscrambled when the class is loaded.
	private static String unscramble(String s)
	{
		char[] cs = s.toCharArray();
		int i = 0;
		do {
			int k = i % 5;
			cs[i] = (char)(cs[i] ^ (k == 0 ? 28 : k == 1 ? 110 : k == 2 ? 100 : k == 3 ? 103 : 97));
			i++;
		} while(i < cs.length);
		return new String(cs).intern();
	}

	/**
	 * labels[0] is the base class name, [1] precedes the OID, [2] marks a missing value, [3] marks
	 * critical, [4] is one indent unit.
	 */
	static
	{
		String[] ss = new String[5];
		ss[0] = unscramble("");
		ss[1] = unscramble("");
		ss[2] = unscramble("");
		ss[3] = unscramble("");
		ss[4] = unscramble("");
		labels = ss;
	}
}
