/*
 * Represents a DSA signature as an ASN.1 SEQUENCE of two INTEGERs, r followed by s. decode and
 * encode keep that field order, and the inherited encoded and modified fields decide whether bytes
 * are cached or regenerated.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class DSASignedData extends ASN1Object
{

	private BigInteger signR = null;
	private BigInteger signS = null;

	public DSASignedData()
	{
	}

	public DSASignedData(BigInteger sr, BigInteger ss)
	{
		setR(sr);
		setS(ss);
		// Marks the cached encoding stale so it is produced from r and s.
		this.modified = true;
	}

	public DSASignedData(byte[] encoded) throws CloneNotSupportedException
	{
		decode(new DERDecoder(encoded));
		// The input bytes become the cached encoding, copied so later changes by the caller cannot
		// alter it.
		this.encoded = ((byte[]) encoded.clone());
		this.modified = false;
	}

	public void decode(ASN1Decoder in)
	{
		int length = in.decodeSequence();
		this.signR = in.decodeInteger();
		this.signS = in.decodeInteger();

		// Closes the sequence opened by decodeSequence, using the length it returned.
		in.endOf(length);
	}

	public void encode(ASN1Encoder out)
	{
		int length = out.encodeSequence();
		out.encodeInteger(this.signR);
		out.encodeInteger(this.signS);

		out.endOf(length);
	}

	public BigInteger getR()
	{
		return this.signR;
	}

	public BigInteger getS()
	{
		return this.signS;
	}

	public void setR(BigInteger bi)
	{
		this.signR = bi;
	}

	public void setS(BigInteger bi)
	{
		this.signS = bi;
	}

	/**
	 * Static value that NonHashedDSA reads to choose branches in signing, parameter setting and
	 * random-source selection.
	 */
	public static int mode;
}
