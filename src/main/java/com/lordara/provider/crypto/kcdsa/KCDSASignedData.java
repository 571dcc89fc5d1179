package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
 * KCDSA 서명값 데이터를 다루는 클래스.
 * 
 */
public class KCDSASignedData extends ASN1Object {

	private ASN1BitString r;
	private BigInteger s;

	/**
	 * 생성자.
	 * 
	 * @param signedData
	 *            <code>byte[]</code> DER 인코딩된 서명 데이터.
	 * @throws CloneNotSupportedException
	 */
	public KCDSASignedData(byte[] signedData) throws CloneNotSupportedException {
		r = new ASN1BitString();
		decode(new DERDecoder(signedData));
		encoded = (byte[]) signedData.clone();
		modified = false;
	}

	/**
	 * 생성자. 서명값 파라미터들로 생성한다. 일반적으로 서명을 계산한 후에 이 클래스를 사용해서 DER 인코딩된 형태의 서명값을
	 * 만들때 사용한다.
	 * 
	 * @param r
	 *            <code>byte[]</code> 서명값에 대한 r.
	 * @param s
	 *            <code>BigInteger</code> 서명값에 대한 s.
	 */
	public KCDSASignedData(byte[] r, BigInteger s) {
		this.r = new ASN1BitString();

		this.r.setByteArray(r);
		this.r.setUnusedBits(0);
		this.s = s;
	}

	/**
	 * DER 인코딩된 서명값을 디코딩한다.
	 * 
	 * @param decoder
	 *            DER 디코딩할 수 있는 <code>ASN1Decoder</code> 객체. 일반적으로
	 *            <code>DERDecoder</code> 의 객체를 사용한다.
	 */
	public void decode(ASN1Decoder decoder) {
		int seq = decoder.decodeSequence();
		r = decoder.decodeBitString();
		s = decoder.decodeInteger();
		decoder.endOf(seq);
	}

	/**
	 * DER 인코딩된 서명값을 생성한다.
	 * 
	 * @param encoder
	 *            DER 인코딩을 할 수 있는 <code>ASN1Encoder</code> 객체. 일반적으로
	 *            <code>DEREncoder</code> 의 객체를 사용한다.
	 */
	public void encode(ASN1Encoder encoder) {
		int seq = encoder.encodeSequence();
		encoder.encodeBitString(r);
		encoder.encodeInteger(s);
		encoder.endOf(seq);
	}

	/**
	 * 서명값의 r 값을 바이트 배열 형태로 반환한다.
	 * 
	 * @return <code>byte[]</code> 서명값 중 r.
	 */
	public byte[] getR() {
		return r.getAsByteArray();
	}

	/**
	 * 서명값의 s 값을 BigInteger 형태로 반환한다.
	 * 
	 * @return <code>BigInteger</code> 서명 중 s.
	 */
	public BigInteger getS() {
		return s;
	}
}
