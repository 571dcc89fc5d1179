/*
 * Holds DSA domain parameters p, q and g for the JCA AlgorithmParameters framework. The parameters
 * can be filled from a DSAParameterSpec or from DER bytes. They can be read back as a spec, as DER
 * bytes or as text. The inner DSAParameterData class carries the three integers as an ASN.1
 * SEQUENCE of three INTEGERs, and both encoding and decoding of bytes go through it. P, Q and G
 * stay null until an engineInit method runs, so the getters and engineToString need a prior init.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAParameters extends AlgorithmParametersSpi {
	/**
	 * Messages and a class name filled by the static block at the end of the class; indexes 0 to 6
	 * are read.
	 */
	private static final String[]	strings;

	/**
	 * The three fields are replaced together on each successful init and are never set one by one.
	 */
	protected BigInteger	P = null;

	protected BigInteger	Q = null;

	protected BigInteger	G = null;

	/**
	 * Wraps the current P, Q and G in a fresh DSAParameterData and returns its DER form. An
	 * ASN1Exception is rethrown as IOException carrying only its text, because the SPI method may
	 * only throw IOException.
	 */
	protected byte[] engineGetEncoded() throws IOException {
		DSAParameterData params = new DSAParameterData(P, Q, G);

		try {
			return params.getEncoded();
		} catch (ASN1Exception ae) {
			throw new IOException(ae.toString());
		}
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		// Any spec other than a DSAParameterSpec is rejected before a field changes, so a failed
		// init keeps the earlier values.
		if (!(paramSpec instanceof DSAParameterSpec)) {
			throw new InvalidParameterSpecException(strings[0]);
		}
		DSAParameterSpec dsaSpec = (DSAParameterSpec) paramSpec;
		P = dsaSpec.getP();
		Q = dsaSpec.getQ();
		G = dsaSpec.getG();
	}

	/**
	 * The format name is ignored, so every format yields the same DER encoding.
	 */
	protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}

	protected void engineInit(byte[] params) throws IOException {
		try {
			// The whole decode finishes before any field is assigned, so bad input leaves P, Q and
			// G unchanged. Any exception, runtime ones included, becomes an IOException.
			DSAParameterData paramData = new DSAParameterData(params);
			P = paramData.getP();
			Q = paramData.getQ();
			G = paramData.getG();

		} catch (Exception ae) {
			throw new IOException(ae.toString());
		}
	}

	/**
	 * The format name is ignored here as well.
	 */
	protected void engineInit(byte[] params, String format) throws IOException {
		engineInit(params);
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		try {
			// Passes when paramSpec is the class named by strings[5] or a subtype of it. Each call
			// builds a new DSAParameterSpec from the current fields.
			if (!Class.forName(strings[5]).isAssignableFrom(paramSpec))
				throw new InvalidParameterSpecException(strings[6]);

			return new DSAParameterSpec(P, Q, G);
		} catch (ClassNotFoundException ce) {
			// Reached only when the class named by strings[5] cannot be loaded; its message is
			// appended to strings[4].
			throw new InvalidParameterSpecException(strings[4]
					+ ce.getMessage());
		}
	}

	protected String engineToString() {
		StringBuffer sb = new StringBuffer();
		// Interleaves the three values with labels from the string table and ends with a newline.
		// It calls toString on each field.
		sb.append(strings[2]).append(P.toString()).append(strings[1]).append(Q.toString()).append(strings[3]).append(G.toString()).append("\n");

		return sb.toString();
	}

	/**
	 * ASN.1 form of the parameters: one SEQUENCE holding p, q and g as INTEGERs in that order.
	 */
	public class DSAParameterData extends ASN1Object {
		private BigInteger	prime		= null;

		private BigInteger	subprime	= null;

		private BigInteger	generator	= null;

		protected DSAParameterData(BigInteger p, BigInteger q, BigInteger g) {
			// Sets the inherited modified flag, as the setters do, because these values came from
			// memory rather than from bytes.
			modified = true;
			prime = p;
			subprime = q;
			generator = g;
		}

		public DSAParameterData(byte[] bufEnc) throws CloneNotSupportedException {
			prime = null;
			subprime = null;
			generator = null;

			// Decodes before storing anything. A copy of the input is then kept as the encoded
			// form and modified is cleared, so the stored bytes match the decoded values.
			ASN1Decoder decoder = new DERDecoder(bufEnc);
			decode(decoder);
			encoded = (byte[])bufEnc.clone();
			modified = false;
		}

		public void decode(ASN1Decoder decoder) {
			// Reads the integers in the same order encode writes them. endOf takes the handle
			// returned by decodeSequence to close that sequence.
			int sequence = decoder.decodeSequence();

			prime = decoder.decodeInteger();
			subprime = decoder.decodeInteger();
			generator = decoder.decodeInteger();

			decoder.endOf(sequence);
		}

		public void encode(ASN1Encoder encoder) {
			int sequence = encoder.encodeSequence();
			encoder.encodeInteger(prime);
			encoder.encodeInteger(subprime);
			encoder.encodeInteger(generator);

			encoder.endOf(sequence);
		}

		public BigInteger getG() {
			return generator;
		}

		public BigInteger getP() {
			return prime;
		}

		public BigInteger getQ() {
			return subprime;
		}

		public void setG(BigInteger g) {
			modified = true;
			generator = g;
		}

		public void setP(BigInteger p) {
			modified = true;
			prime = p;
		}

		public void setQ(BigInteger q) {
			modified = true;
			subprime = q;
		}
	};

	// Decodes the XOR-masked string table.
	static {
		String[] values = new String[7];
		char[] temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[0] = new String(temp_string).intern();
		
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[1] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[2] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[3] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[4] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[5] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "D-hY!".charAt( i % 5 ); } values[6] = new String(temp_string).intern();
		strings = values;
	}
}
