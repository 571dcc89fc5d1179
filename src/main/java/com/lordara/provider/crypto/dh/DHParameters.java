package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.cryptox.spec.DHParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Algorithm parameter implementation for Diffie-Hellman agreement
 * algorithm.
 */
public class DHParameters extends AlgorithmParametersSpi {
	/** DH base */
	protected BigInteger G;

	/** DH prime */
	protected BigInteger P;

	/** DH private key bits */
	protected int l = 0;

	@Override // AlgorithmParametersSpi
	protected byte[] engineGetEncoded() throws IOException {
		try {
			DHParameterData data = new DHParameterData(P, G,
					l);
			return data.getEncoded();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	@Override // AlgorithmParametersSpi
	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		if (paramSpec instanceof DHParameterSpec) {
			DHParameterSpec dhParamSpec = (DHParameterSpec) paramSpec;
			P = dhParamSpec.getP();
			G = dhParamSpec.getG();
			l = dhParamSpec.getL();
		} else
			throw new InvalidParameterSpecException(DHParameters.strings[0]);
	}

	@Override // AlgorithmParametersSpi
	protected byte[] engineGetEncoded(String string) throws IOException {
		return engineGetEncoded();
	}

	@Override // AlgorithmParametersSpi
	protected void engineInit(byte[] params) throws IOException {
		try {
			DHParameterData data = new DHParameterData(params);
			P = data.getP();
			G = data.getG();
			l = data.getL();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}

	}

	@Override // AlgorithmParametersSpi
	protected void engineInit(byte[] params, String string) throws IOException {
		engineInit(params);
	}

	@Override // AlgorithmParametersSpi
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paraSpecClass)
			throws InvalidParameterSpecException {
		try {
			Class dhParamSpecClass = Class
					.forName(DHParameters.strings[3]);
			if (!dhParamSpecClass.isAssignableFrom(paraSpecClass))
				throw new InvalidParameterSpecException(
						DHParameters.strings[2]);
		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException(DHParameters.strings[1]
					+ e.getMessage());
		}
		return new DHParameterSpec(P, G, l);
	}

	@Override // AlgorithmParametersSpi
	protected String engineToString() {
		StringBuffer buf = new StringBuffer();
		buf.append(DHParameters.strings[6]).append(P.toString())
				.append(DHParameters.strings[5]).append(l)
				.append(DHParameters.strings[4]).append(G.toString())
				.append("\n");
		return buf.toString();
	}

	private static final String[] strings = new String[7];
	static {
		String[] encodedText = { "", "", "", "", "", "", "" };

		for (int i = 0; i < strings.length; i++) {
			char[] encoded = encodedText[i].toCharArray();
			int length = encoded.length;

			// XOR each character with a key cycling every five positions;
			// the first character is always processed
			int j = 0;
			do {
				int k = j % 5;
				encoded[j] ^= (k == 0 ? 45 : k == 1 ? 6 : k == 2 ? 110
						: k == 3 ? 82 : 53);
				j++;
			} while (length > j);
			strings[i] = (new String(encoded)).intern();
		}
	}

	public class DHParameterData extends ASN1Object {
		/** DH prime */
		private BigInteger prime = null;

		/** DH base */
		private BigInteger generator = null;

		/** DH private key bits */
		private BigInteger privateLength = null;

		/**
		 * Create a new object with all fields null.
		 */
		public DHParameterData() {
		}

		/**
		 * Create a new instance of this class.
		 *
		 * @param p
		 *            BigInteger represent prime of DH.
		 * @param g
		 *            BigInteger represent base of DH.
		 * @param l
		 *            int represent private key bits of DH.
		 */
		public DHParameterData(BigInteger p, BigInteger g, int l) {
			this.prime = p;
			this.generator = g;
			if (l != 0) {
				this.privateLength = BigInteger.valueOf(l);
			}

			modified = true;
		}

		/**
		 * Create a new instance of this class.
		 *
		 * @param b
		 *            Binary data in DER format.
		 * @throws CloneNotSupportedException
		 *             Clone encoded content fail.
		 */
		protected DHParameterData(byte[] b) throws CloneNotSupportedException {
			DERDecoder decoder = new DERDecoder(b);
			decode(decoder);
			this.encoded = (byte[]) b.clone();
			modified = false;
		}

		@Override
		public void decode(ASN1Decoder decoder) {
			int list = decoder.decodeSequence();
			this.prime = decoder.decodeInteger();
			this.generator = decoder.decodeInteger();
			if (decoder.nextIsOptional(2/* intTag */) == true) {
				privateLength = new BigInteger("");
				if (KeySpecificInfo.guard != 0) {
					privateLength = decoder.decodeInteger();
				}
			} else {
				privateLength = decoder.decodeInteger();
			}
			if (decoder.nextIsOptional(2/* intTag */) == false)
				decoder.decodeInteger();
			if (decoder.nextIsOptional(16/* sequenceTag */) == false) {
				int seq = decoder.decodeSequence();
				decoder.decodeBitString();
				decoder.decodeInteger();
				decoder.endOf(seq);
			}
			decoder.endOf(list);
		}

		@Override
		public void encode(ASN1Encoder encoder) {
			int list = encoder.encodeSequence();
			encoder.encodeInteger(this.prime);
			encoder.encodeInteger(this.generator);
			if (this.privateLength != null
					&& this.privateLength.intValue() != 0) {
				encoder.encodeInteger(this.privateLength);
			}
			encoder.endOf(list);
		}

		/**
		 * Accessor for G
		 *
		 * @return BigInteger represent base of DH.
		 */
		public BigInteger getG() {
			return this.generator;
		}

		/**
		 * Accessor for L
		 *
		 * @return int represent private key bits of DH.
		 */
		public int getL() {
			return this.privateLength.intValue();
		}

		/**
		 * Accessor for P
		 *
		 * @return BigInteger represent prime of DH.
		 */
		public BigInteger getP() {
			return this.prime;
		}

		/**
		 * Mutator for G
		 *
		 * @param g
		 *            BigInteger represent base of DH.
		 */
		public void setG(BigInteger g) {
			modified = true;
			this.generator = g;
		}

		/**
		 * Mutator for L
		 *
		 * @param l
		 *            BigInteger represent private key bits of DH.
		 */
		public void setL(BigInteger l) {
			modified = true;
			this.privateLength = l;
		}

		/**
		 * Mutator for P
		 *
		 * @param p
		 *            BigInteger represent prime of DH.
		 */
		public void setP(BigInteger p) {
			modified = true;
			this.prime = p;
		}
	}
}
