package com.lordara.x509.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Subject Directory Attributes extension class.
 * Object identifier is {@link #OID}.
 * This extension holds a list of {@link Attribute} objects
 * describing the subject.
 *
 * @see Attribute
 */
public class SubjectDirectoryAttributes extends Extension
{
    /**
     * Identifier string for Subject Directory Attributes extension.
     */
    public static final String  OID;

    private static final String[] strGrp;

    private Vector       attributes;

    static {
        OID = unscramble("");
        strGrp = new String[] {
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
        };
    }

    /**
     * Undoes the XOR scrambling of the string constants.
     */
    private static String unscramble(String scrambled)
    {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0: mask = 59; break;
                case 1: mask = 109; break;
                case 2: mask = 15; break;
                case 3: mask = 112; break;
                default: mask = 24; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }


    /**
     * Constructs an empty Subject Directory Attributes extension
     * with criticality is <code>false</code>.
     */
    public SubjectDirectoryAttributes()
    {
        super();
        setExtensionID(OID);
        setCritical(false);
        attributes = new Vector();
    }
    

    public SubjectDirectoryAttributes(byte[] binary) 
        throws CloneNotSupportedException
    {
        this();
        extVal = (byte[])binary.clone();
        decodeExtValue0();
    }


    /**
     * Adds an attribute which represents the attributes of the subject.
     * The attribute must be differed from all other attributes previously 
     * added.
     */
    public void add(Attribute attr) {
        if (attributes.contains(attr) == false) {
            modified = true;
            attributes.addElement(attr);
        }
    }


    /**
     * Removes all attributes in this extension.
     */
    public void clear() { attributes.removeAllElements(); }

    /**
     * Returns <code>true</code> if a specified attribute in this extension.
     */
    public boolean contains(Attribute attr) {
        return attributes.contains(attr);
    }
    
    /**
     * Initializes the data structure of this extension by decoding
     * the ASN.1 BER encoded value.
     */
    @Override
    protected void decodeExtValue()
    {
        int flag = SubjectAltName.loopBreakFlag;
        attributes.removeAllElements();

        BERDecoder dec = new DERDecoder(extVal);
        int rs = dec.decodeSequenceOf();
        while (true) {
            if (dec.endOf(rs)) break;

            Attribute attr = new Attribute();
            attr.decode(dec);
            attributes.addElement(attr);
            if (flag != 0) break;
        }
    }


    /**
     * Returns an attribute for a specified index.
     */
    public Attribute elementAt(int index)
    {
		if ((index < 0) || (index >= attributes.size()))
			return null;
        return (Attribute)attributes.elementAt(index);
    }


    /**
     * Returns an enumeration over all attributes in this extension.
     */
    public Enumeration elements() { return attributes.elements(); }


    /**
     * Encodes the data structure of this extension.
     */
    @Override
    protected void encodeExtValue()
    {
        int flag = SubjectAltName.loopBreakFlag;
        DEREncoder enc = new DEREncoder();
        int nest = enc.encodeSequenceOf();
        for (int i=0; ; i++) {
            if (i >= attributes.size()) break;

            ((Attribute)attributes.elementAt(i)).encode(enc);
            if (flag != 0) break;
        }
        enc.endOf(nest);
        extVal = enc.toByteArray();
    }


    /**
     * Returns <code>true<code> if no attribute is added to this extension.
     */
    @Override
    protected boolean shouldOmitted() { return (attributes.size() == 0)? true:false; }


    /**
     * Returns the number of attributes in this extension.
     */
    public int size() { return attributes.size(); }


    /**
     * Returns string representation of this extension.
     */
    @Override
    public void toString(StringBuffer sb, int depth)
    {
        int flag = SubjectAltName.loopBreakFlag;
        indent(sb, depth);
        sb.append(strGrp[3]);
        if (critical)
            sb.append(strGrp[0]);
        sb.append('\n');

        if (shouldOmitted()) {
            indent(sb, depth+1);
            sb.append(strGrp[1]);
            if (flag == 0) return;
        }
        for (int i=0; ; i++) {
            if (i >= attributes.size()) break;

            Attribute attr = (Attribute)attributes.elementAt(i);
            indent(sb, depth+1);
            sb.append(strGrp[2]);
            attr.toString(sb, depth+2);
            if (flag != 0) break;
        }
    }
}
