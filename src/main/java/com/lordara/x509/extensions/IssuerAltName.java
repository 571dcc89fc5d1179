/*
 * IssuerAltName keeps a GeneralNames list as the value of a certificate extension that is marked
 * non-critical when built. An instance starts with an empty list, wraps a given list, or decodes a
 * copy of raw extension bytes. The add methods append names and set modified, encodeExtValue turns
 * the list into DER bytes in extVal, and decodeExtValue parses extVal back into the list.
 * loadExtension fills the list from numbered properties, and toString prints a labelled, indented
 * dump.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

public class IssuerAltName extends Extension implements MultiValueExtension {

	/**
	 * Set once by the static block and passed to setExtensionID by every constructor.
	 */
	public static final String OID;
	private GeneralNames names;
	
	/**
	 * toString uses index 1 as the heading, index 0 as the critical marker and index 2 as the text
	 * for an empty list.
	 */
	private static final String[] labels2;
	
	public IssuerAltName() {
		super();
		this.setExtensionID(OID);
		this.setCritical(false);		
		names = new GeneralNames();
	}
	
	public IssuerAltName(GeneralNames names) {
		super();
		this.setExtensionID(OID);
		this.setCritical(false);
		// The given list is kept as is, so later changes the caller makes to it show up in this
		// extension.
		this.names = names;
	}
	
	public IssuerAltName(byte extVal[]) throws CloneNotSupportedException {
		this();
		// Cloning means later writes to the caller's array leave extVal unchanged, and it must
		// happen before the decode step reads extVal.
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue0();
	}
	
	public void add(GeneralNameInterface n) {
		modified = true;
		names.add(new GeneralName(n));
	}
	
	/**
	 * The GeneralName is filled by set(type, value) before it is appended.
	 */
	public void add(int type, String value) {
		modified = true;
		GeneralName name = new GeneralName();
		name.set(type, value);
		names.add(name);
	}
	
	public void add(GeneralName name) {
		modified = true;
		names.add(name);
	}
	
	/**
	 * Once the list is empty, shouldOmitted returns true.
	 */
	public void clear() {
		names.clear();
	}
	
	protected void decodeExtValue() {
		DERDecoder dec = new DERDecoder(extVal);
		names.decode(dec);
	}

	public GeneralName elementAt(int index) {
		return names.elementAt(index);
	}

	public Enumeration elements() {
		return names.elements();
	}

	/**
	 * extVal is replaced by the DER bytes of the current list each time this runs.
	 */
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		names.encode(enc);
		extVal = enc.toByteArray();
	}

	/**
	 * Reads the properties basePropName+1, basePropName+2 and so on until one is missing, and
	 * appends each parsed name to the list already held. With "ian.1" and "ian.2" set, two names
	 * are added, idx ends at 3 and true is returned. If the flag d is nonzero, only the first
	 * property is read.
	 */
	public boolean loadExtension(boolean critical, String oid, X509Certificate cert, String basePropName, Properties extProps) {
		int d = SubjectAltName.loopBreakFlag;
		setCritical(critical);
		
		int idx = 1;
		do {
			String data = extProps.getProperty(basePropName + idx);
			if (null == data)
				break;
			
			GeneralName name = new GeneralName();
			name.setFromString(data);
			names.add(name);
			
			idx++;
		} while (d == 0);
		return idx > 1;
	}

	protected boolean shouldOmitted() {
		return (names.size() == 0);
	}

	public int size() {
		return names.size();
	}

	/**
	 * The heading and the optional critical marker come before the newline. An empty list prints
	 * the empty-list label one level deeper, and the method returns there when the flag is 0.
	 */
	public void toString(StringBuffer result, int indent) {
		indent(result, indent);
		result.append(labels2[1]);
		if (critical)
			result.append(labels2[0]);
		result.append('\n');
		if (shouldOmitted()) {
			indent(result, indent + 1);
			result.append(labels2[2]);
			if (SubjectAltName.loopBreakFlag == 0) return;
		}
		names.toString(result, indent+1, true);		
	}
	
	// Decodes the XOR-masked string constants
	static
	{
		// Each block runs one char array through an XOR whose key is chosen by the char's position
		// mod 5, handling each char once as num advances. The four results, interned, become OID,
		// then labels2 entries 0, 1 and 2 in that order.
		String[] strings = new String[3];
		String value = "";
		{
			char[] cArray = value.toCharArray();
			int cLen = cArray.length;
			int cIndex = 0;
			if (cLen <= 1 || cLen > cIndex) do {
				int num = cIndex;
				while (true) {
					char cc = cArray[cIndex];
					switch (num % 5) {
					case 0 : cc = (char) (cc ^ 67);
					break;
					case 1 : cc = (char) (cc ^ 11);
					break;
					case 2 : cc = (char) (cc ^ 31);
					break;
					case 3 : cc = (char) (cc ^ 96);
					break;
					default: cc = (char) (cc ^ 100);
					}
					cArray[cIndex] = cc;
					num++;
					if (cLen != 0) break;
					cIndex = cLen;
				}
				cIndex = num;
			} while (cLen > cIndex);

			value = new String(cArray);
		}
		OID = value.intern();
		value = "";
		{
			char[] cArray = value.toCharArray();
			int cLen = cArray.length;
			int cIndex = 0;
			if (cLen <= 1 || cLen > cIndex) do {
				int num = cIndex;
				while (true) {
					char cc = cArray[cIndex];
					switch (num % 5) {
					case 0 : cc = (char) (cc ^ 67);
					break;
					case 1 : cc = (char) (cc ^ 11);
					break;
					case 2 : cc = (char) (cc ^ 31);
					break;
					case 3 : cc = (char) (cc ^ 96);
					break;
					default: cc = (char) (cc ^ 100);
					}
					cArray[cIndex] = cc;
					num++;
					if (cLen != 0) break;
					cIndex = cLen;
				}
				cIndex = num;
			} while (cLen > cIndex);

			value = new String(cArray);
		}
		strings[0] = value.intern();
		value = "";
		{
			char[] cArray = value.toCharArray();
			int cLen = cArray.length;
			int cIndex = 0;
			if (cLen <= 1 || cLen > cIndex) do {
				int num = cIndex;
				while (true) {
					char cc = cArray[cIndex];
					switch (num % 5) {
					case 0 : cc = (char) (cc ^ 67);
					break;
					case 1 : cc = (char) (cc ^ 11);
					break;
					case 2 : cc = (char) (cc ^ 31);
					break;
					case 3 : cc = (char) (cc ^ 96);
					break;
					default: cc = (char) (cc ^ 100);
					}
					cArray[cIndex] = cc;
					num++;
					if (cLen != 0) break;
					cIndex = cLen;
				}
				cIndex = num;
			} while (cLen > cIndex);

			value = new String(cArray);
		}
		strings[1] = value.intern();
		value = "";
		{
			char[] cArray = value.toCharArray();
			int cLen = cArray.length;
			int cIndex = 0;
			if (cLen <= 1 || cLen > cIndex) do {
				int num = cIndex;
				while (true) {
					char cc = cArray[cIndex];
					switch (num % 5) {
					case 0 : cc = (char) (cc ^ 67);
					break;
					case 1 : cc = (char) (cc ^ 11);
					break;
					case 2 : cc = (char) (cc ^ 31);
					break;
					case 3 : cc = (char) (cc ^ 96);
					break;
					default: cc = (char) (cc ^ 100);
					}
					cArray[cIndex] = cc;
					num++;
					if (cLen != 0) break;
					cIndex = cLen;
				}
				cIndex = num;
			} while (cLen > cIndex);

			value = new String(cArray);
		}
		strings[2] = value.intern();
		labels2 = strings;
	}
}
