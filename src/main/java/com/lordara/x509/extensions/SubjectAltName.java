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

/**
 * Subject Alternative Name extension class.
 * Object identifier is {@link #OID}.
 * Each subject alternative name is represented by the
 * {@link GeneralName} objects.
 *
 * @see GeneralName
 */
public class SubjectAltName extends Extension implements MultiValueExtension
{
    /**
     * Flag shared by the extension classes; while it is zero, loops run to
     * completion and empty extensions print only their placeholder text.
     */
    public static int loopBreakFlag;

    /**
     * Identifier string for Subject Alternative Name extension.
     */
    public static final String  OID;

    private static final String[] strGrp;

    private GeneralNames names;

    static {
        OID = unscramble("");
        strGrp = new String[] {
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
                case 0: mask = 6; break;
                case 1: mask = 90; break;
                case 2: mask = 33; break;
                case 3: mask = 76; break;
                default: mask = 3; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }


    /**
     * Constructs an empty Subject Alternative Name extension.
     */
    public SubjectAltName()
    {
        super();
        setExtensionID(OID);
        setCritical(false);
        names = new GeneralNames();
    }

	/**
	  * Adds an element into the SubjectAltName.
      * @param type type of name
      * @param value value of name
	  * @see GeneralName
      */
    public void add(int type, String value) 
	{ 
		modified = true; 
		GeneralName name = new GeneralName();
		name.set(type, value);
		names.add(name);
	}

    /**
     * Returns true if a specified subject alternative name exists.
     */
    public boolean contains(GeneralName name) { return names.contains(name); }

    /**
     * Constructs a Subject Alternative Name extension holding the specified names.
     */
    public SubjectAltName(GeneralNames names)
    {
        super();
        setExtensionID(OID);
        setCritical(false);
        this.names = names;
    }

	/**
	  * Adds an element into the SubjectAltName.
      * @param name the name to add
	  * @see GeneralName
      */
    public void add(GeneralName name) 
    { 
        modified = true; 
        names.add(name); 
    }

    public boolean contains(GeneralNameInterface generalName) {
        return names.contains(generalName);
    }

    /**
     * Constructs a Subject Alternative Name extension by decoding
     * the specified extension value.
     *
     * @param binary A byte array containing the extension value.
     * @exception CloneNotSupportedException
     *            If the binary value cannot be cloned.
     */
    public SubjectAltName(byte[] binary)
                throws CloneNotSupportedException
    {
        this();
        extVal = (byte[])binary.clone();
        decodeExtValue0();
    }    

    /**
     * Adds an element into the SubjectAltName.
     * 
     * @param generalName the name to add
     */
    public void add(GeneralNameInterface generalName) {
        modified = true;
        names.add(new GeneralName(generalName));
    }

    /**
     * Adds a name parsed by {@link GeneralName#setFromString}.
     */
    public void add(String generalName) 
    {
        modified = true;
        GeneralName gn = new GeneralName();
        gn.setFromString(generalName);
        names.add(gn);
    }

    /**
     * Removes all subject alternative names.
     */
    public void clear() { names.clear(); }


    /**
     * Initializes the data structure of this extension by decoding
     * the ASN.1 DER encoded value.
     */
    @Override
    protected void decodeExtValue()
    {
		DERDecoder decoder = new DERDecoder(extVal);
        names.decode(decoder);
    }

    /**
     * Returns the subject alternative name for a specified index.
     */
    public GeneralName elementAt(int index) { return names.elementAt(index); }

    /**
     * Returns an enumeration over the subject alternative names
     * in this extension.
     */
    public Enumeration elements() { return names.elements(); }


    /**
     * Encodes the data structure of this extension.
     *
     * @exception ASN1Exception If an encoding error occurs.
     */
    @Override
    protected void encodeExtValue() throws ASN1Exception
    {
		DEREncoder encoder = new DEREncoder();
        names.encode(encoder);
        extVal = encoder.toByteArray();
    }


    /**
     * Loads Subject Alternative Names.
     * <p>The names are read from the properties keyed by the name prefix
     * followed by 1, 2, ... until a key is missing; each value is parsed by
     * {@link GeneralName#setFromString}. Returns true if any name was read.
     */
    @Override
    public boolean loadExtension(boolean is_critical,
                                 String oid_dot_notation,
                                 X509Certificate cert,
                                 String name_prefix,
                                 Properties config)
    {
        int flag = loopBreakFlag;
        setCritical(is_critical);
        int i=1;
        do {
            String name_value = config.getProperty(name_prefix+i);
            if (name_value == null) break;

            GeneralName name = new GeneralName();
            name.setFromString(name_value);
            names.add(name);
            i++;
        } while (flag == 0);
        return (i > 1)? true:false;
    }

    /**
     * Returns true if {@link #size} is zero.
     */
    @Override
    protected boolean shouldOmitted()
    {
        return (names.size() == 0)? true:false;
    }


    /**
     * Returns the number of subject alternative names.
     */
    public int size() { return names.size(); }


    /**
     * Returns string representation of this extension.
     */
    @Override
    public void toString(StringBuffer sb, int depth)
    {
        indent(sb, depth);
        sb.append(strGrp[2]);
        if (critical)
            sb.append(strGrp[1]);
        sb.append('\n');

        if (shouldOmitted()) {
            indent(sb, depth+1);
            sb.append(strGrp[0]);
            if (loopBreakFlag == 0) return;
        }
        names.toString(sb, depth+1, true);
    }
}
