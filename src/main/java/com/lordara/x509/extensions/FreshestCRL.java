/*
 * Models a certificate extension whose value is a list of distribution points, each a DistPoint
 * holding one or more URIs. The list in points is the working state. decodeExtValue rebuilds it
 * from the DER bytes in the inherited extVal, and encodeExtValue writes it back to extVal as a
 * SEQUENCE OF. loadExtension fills it from numbered properties, and toString prints it. The add
 * and clear methods set the inherited modified flag, and the extension starts non-critical with an
 * empty list, which shouldOmitted reports.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.cryptox.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class FreshestCRL extends Extension implements MultiValueExtension {
	private Vector points;

	public FreshestCRL() {
		setExtensionID(OID);
		setCritical(false);
		points = new Vector(4);
	}

	/**
	 * Clones the input so extVal never shares storage with the caller's array, then decodes it
	 * into points.
	 */
	public FreshestCRL(byte[] bef) throws CloneNotSupportedException {
		this();
		this.extVal = (byte[]) bef.clone();
		decodeExtValue0();
	}

	public void add(DistPoint dist) {
		modified = true;
		points.addElement(dist);
	}

	/**
	 * Packs every URI of the array into a single new DistPoint and appends that one entry, so
	 * {"a","b"} adds one point with two URIs; an empty array still appends a point with no URIs.
	 */
	public void add(String[] distPoints) {
		int bool = SubjectAltName.loopBreakFlag;
		modified = true;
		DistPoint dist = new DistPoint();
		for (int i = 0; i < distPoints.length; i++) {
			dist.addDistPointURI(distPoints[i]);
			if (bool != 0)
				break;
		}
		points.addElement(dist);
	}

	public void clear() {
		modified = true;
		points.removeAllElements();
	}

	@Override
	protected void decodeExtValue() {
		int bool = SubjectAltName.loopBreakFlag;
		// Cleared first so decoding replaces the list rather than appending to entries already
		// held.
		points.removeAllElements();
		BERDecoder der30 = new DERDecoder(extVal);
		int i = der30.decodeSequenceOf();
		// Each DistPoint.decode consumes one element of the sequence opened above; endOf(i)
		// becomes true once its contents are used up.
		while (!der30.endOf(i)) {
			DistPoint dist = new DistPoint();
			dist.decode(der30);
			points.addElement(dist);
			if (bool != 0)
				break;
		}
	}

	public DistPoint elementAt(int k) {
		// Out-of-range indexes return null instead of throwing; with two entries, k = 2 or k = -1
		// gives null.
		if (k < 0 || k > points.size() - 1)
			return null;
		return (DistPoint) points.elementAt(k);
	}

	public Enumeration elements() {
		return points.elements();
	}

	@Override
	protected void encodeExtValue() throws ASN1Exception {
		int bool = SubjectAltName.loopBreakFlag;
		DEREncoder der30 = new DEREncoder();
		// The marker from encodeSequenceOf is closed by endOf(seq) only after all points are
		// written, and extVal is then replaced by the finished bytes.
		int seq = der30.encodeSequenceOf();
		for (int i = 0; i < points.size(); i++) {
			DistPoint dist = (DistPoint) points.elementAt(i);
			dist.encode(der30);
			if (bool != 0)
				break;
		}
		der30.endOf(seq);
		extVal = der30.toByteArray();
	}

	@Override
	public boolean loadExtension(boolean argb, String argl, X509Certificate argi, String file, Properties property) {
		int bool = SubjectAltName.loopBreakFlag;
		String prefix;
		int i = 1;
		loop: do {
			String prefixKey_of_Vector = file + i + textLabels[0];
			DistPoint dist_E = new DistPoint();
			int j = 1;
			do {
				prefix = property.getProperty(prefixKey_of_Vector + j);
				if (prefix == null) {
					break;
				}
				dist_E.addDistPointURI(prefix);
				j++;
			} while (bool == 0);
			// No URI under j = 1 means point i is absent, which ends the scan, so a gap in the
			// numbering hides all later points.
			if (j <= 1)
				break loop;
			points.addElement(dist_E);
			i++;
		} while (bool == 0);
		return (points.size() > 0);
	}

	@Override
	protected boolean shouldOmitted() {
		return points.size() == 0;
	}

	public int size() {
		return points.size();
	}

	@Override
	public void toString(StringBuffer bt, int level) {
		int bool = SubjectAltName.loopBreakFlag;
		indent(bt, level);
		bt.append(textLabels[3]);
		if (critical) {
			bt.append(textLabels[1]);
		}
		bt.append('\n');
		if (points.size() == 0) {
			indent(bt, level + 1);
			bt.append(textLabels[2]);
			if (bool == 0)
				return;
		}
		for (int i = 0; i < points.size(); i++) {
			DistPoint pointArr = (DistPoint) points.elementAt(i);
			StringUtil.indent(bt, level + 1);
			bt.append(textLabels[4]);
			pointArr.toString(bt, level + 2);
			if (bool != 0)
				break;
		}
	}

	/**
	 * OID is passed to setExtensionID; textLabels[0] is the property-key part used by
	 * loadExtension, and entries 1 to 4 are the labels toString prints.
	 */
	public final static String OID;
	private static final String[] textLabels;

	// each constant is stored XOR-masked with a 5-char repeating key
	static {
		String[] array = new String[5];
		char[] tmp = "".toCharArray();
		int k = tmp.length;
		int eachOne = 0;
		do {
			char msgDigest = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				msgDigest ^= '\007';
				break;
			}
			case 1: {
				msgDigest ^= '\r';
				break;
			}
			case 2: {
				msgDigest ^= '|';
				break;
			}
			case 3: {
				msgDigest ^= '-';
				break;
			}
			default:
				msgDigest ^= 'Q';
			}
			tmp[eachOne] = msgDigest;
		} while (k > ++eachOne);
		OID = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char msgDigest = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				msgDigest ^= '\007';
				break;
			}
			case 1: {
				msgDigest ^= '\r';
				break;
			}
			case 2: {
				msgDigest ^= '|';
				break;
			}
			case 3: {
				msgDigest ^= '-';
				break;
			}
			default:
				msgDigest ^= 'Q';
			}
			tmp[eachOne] = msgDigest;
		} while (k > ++eachOne);
		array[0] = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char msgDigest = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				msgDigest ^= '\007';
				break;
			}
			case 1: {
				msgDigest ^= '\r';
				break;
			}
			case 2: {
				msgDigest ^= '|';
				break;
			}
			case 3: {
				msgDigest ^= '-';
				break;
			}
			default:
				msgDigest ^= 'Q';
			}
			tmp[eachOne] = msgDigest;
		} while (k > ++eachOne);
		array[1] = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char msgDigest = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				msgDigest ^= '\007';
				break;
			}
			case 1: {
				msgDigest ^= '\r';
				break;
			}
			case 2: {
				msgDigest ^= '|';
				break;
			}
			case 3: {
				msgDigest ^= '-';
				break;
			}
			default:
				msgDigest ^= 'Q';
			}
			tmp[eachOne] = msgDigest;
		} while (k > ++eachOne);
		array[2] = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char msgDigest = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				msgDigest ^= '\007';
				break;
			}
			case 1: {
				msgDigest ^= '\r';
				break;
			}
			case 2: {
				msgDigest ^= '|';
				break;
			}
			case 3: {
				msgDigest ^= '-';
				break;
			}
			default:
				msgDigest ^= 'Q';
			}
			tmp[eachOne] = msgDigest;
		} while (k > ++eachOne);
		array[3] = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char msgDigest = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				msgDigest ^= '\007';
				break;
			}
			case 1: {
				msgDigest ^= '\r';
				break;
			}
			case 2: {
				msgDigest ^= '|';
				break;
			}
			case 3: {
				msgDigest ^= '-';
				break;
			}
			default:
				msgDigest ^= 'Q';
			}
			tmp[eachOne] = msgDigest;
		} while (k > ++eachOne);
		array[4] = new String(tmp).intern();

		textLabels = array;
	}
}
