/*
 * Holds one subtree of a name constraint: a base GeneralName with a minimum and maximum distance,
 * exchanged as a DER SEQUENCE whose minimum is context tag [0] and maximum tag [1], both optional.
 * A minimum of 0 is the default and a maximum of -1 means absent. The setters clamp to these
 * values, encode leaves out fields holding them, and decode restores them when a tag is missing.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.StringUtil;

public class GeneralSubTree implements ASN1Type {
	/**
	 * base starts as an empty GeneralName so decode can fill it in place; the constructor and
	 * setBase store the given reference without copying.
	 */
	GeneralName base = new GeneralName();
	int minimum = 0;
	int maximum = -1;

	public GeneralSubTree() {
	}

	public GeneralSubTree(GeneralName pname, int min, int max) {
		base = pname;
		setMinumum(min);
		setMaximum(max);
	}

	@Override
	public String toString() {
		StringBuffer bt = new StringBuffer(40);
		toString(bt, 0);
		return new String(bt);
	}

	/**
	 * Writes the base name, then the minimum, then the maximum only when it is present, each on
	 * its own line at the same indent.
	 */
	public void toString(StringBuffer bt, int level) {
		StringUtil.indent(bt, level);
		bt.append(subTreeLabels[2]);
		bt.append(base.toString(true, true));
		bt.append('\n');

		StringUtil.indent(bt, level);
		bt.append(subTreeLabels[0]);
		bt.append(minimum);
		bt.append('\n');

		if (maximum >= 0) {
			StringUtil.indent(bt, level);
			bt.append(subTreeLabels[1]);
			bt.append(maximum);
			bt.append('\n');
		}
	}

	@Override
	public void decode(ASN1Decoder dec) {
		int bool = SubjectAltName.loopBreakFlag;
		int seq = dec.decodeSequence();
		base.decode(dec);
		// An absent [0] field means the default minimum 0; otherwise the implicit tag is read and
		// the integer decoded. The [1] field below follows the same shape, with -1 for absent.
		if (dec.nextIsDefault(ASN1Tag.makeContextTag(0))) {
			minimum = 0;
			if (bool != 0) {
				dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
				minimum = dec.decodeIntegerAsInt();
			}
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			minimum = dec.decodeIntegerAsInt();
		}

		if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			maximum = -1;
			if (bool != 0) {
				dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
				maximum = dec.decodeIntegerAsInt();
			}
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			maximum = dec.decodeIntegerAsInt();
		}

		dec.endOf(seq);
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		base.encode(enc);
		// Only a positive minimum is written, as DER omits a value equal to its default; a maximum
		// of 0 is still written because only -1 means absent.
		if (minimum > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(minimum);
		}
		if (maximum >= 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(maximum);
		}
		enc.endOf(seq);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GeneralSubTree))
			return false;

		GeneralSubTree ref = (GeneralSubTree) obj;
		if (!base.equals(ref.base))
			return false;
		if (minimum != ref.minimum)
			return false;
		return maximum == ref.maximum;
	}

	public GeneralName getBase() {
		return base;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getMinimum() {
		return minimum;
	}

	public GeneralName getName() {
		return base;
	}

	public void setBase(GeneralName pname) {
		base = pname;
	}

	public void setMaximum(int max) {
		// Any negative value becomes -1, so -5 and -1 both mean no maximum.
		maximum = (max < 0) ? -1 : max;
	}

	public void setMinumum(int min) {
		// Zero and negatives clamp to the default 0, so setMinumum(-3) stores 0.
		minimum = (min <= 0) ? 0 : min;
	}

	/**
	 * Indexes match toString: 2 labels the base line, 0 the minimum and 1 the maximum.
	 */
	private final static String[] subTreeLabels;

	// each label is stored XOR-masked with a 5-char repeating key
	static {
		String[] array = new String[3];
		char[] tmp = "".toCharArray();
		int k = tmp.length;
		int eachOne = 0;
		do {
			char ch = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				ch ^= ',';
				break;
			}
			case 1: {
				ch ^= ' ';
				break;
			}
			case 2: {
				ch ^= 'y';
				break;
			}
			case 3: {
				ch ^= 'E';
				break;
			}
			default:
				ch ^= 'R';
			}
			tmp[eachOne] = ch;
		} while (k > ++eachOne);
		array[0] = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char ch = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				ch ^= ',';
				break;
			}
			case 1: {
				ch ^= ' ';
				break;
			}
			case 2: {
				ch ^= 'y';
				break;
			}
			case 3: {
				ch ^= 'E';
				break;
			}
			default:
				ch ^= 'R';
			}
			tmp[eachOne] = ch;
		} while (k > ++eachOne);
		array[1] = new String(tmp).intern();

		tmp = "".toCharArray();
		k = tmp.length;
		eachOne = 0;
		do {
			char ch = tmp[eachOne];
			switch (eachOne % 5) {
			case 0: {
				ch ^= ',';
				break;
			}
			case 1: {
				ch ^= ' ';
				break;
			}
			case 2: {
				ch ^= 'y';
				break;
			}
			case 3: {
				ch ^= 'E';
				break;
			}
			default:
				ch ^= 'R';
			}
			tmp[eachOne] = ch;
		} while (k > ++eachOne);
		array[2] = new String(tmp).intern();

		subTreeLabels = array;
	}
}
