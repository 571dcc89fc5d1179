package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Subject Information Access extension class.
 * Object identifier is {@link #OID}. 
 * This extenstion contains a sequence of {@link AccessDescription}
 * objects.
 *
 * @see AccessDescription
 */
public class SubjectInfoAccess extends Extension implements MultiValueExtension
{    
    /**
     * Identifier string for Subject Information Access extension.
     */
    public static final String  OID;

    private static final String[] strGrp;
  
    /**
     * Time stamping access method.
     */    
    public static final ASN1OID timestamping;
    
    /**
     * CA repository access method.
     */    
    public static final ASN1OID caRepository;
        
    private Vector       descriptions;

    static {
        OID = unscramble("");
        strGrp = new String[] {
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
        };
        timestamping = new ASN1OID(strGrp[3]);
        caRepository = new ASN1OID(strGrp[4]);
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
                case 0: mask = 51; break;
                case 1: mask = 78; break;
                case 2: mask = 125; break;
                case 3: mask = 56; break;
                default: mask = 42; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
   
    /**
     * Constructs an empty Subject Information Access extension.
     */
    public SubjectInfoAccess()
    {
        super();
        setExtensionID(OID);
        setCritical(false);
        descriptions = new Vector();
    }
    

    /**
     * Constructs a Subject Information Access extension by decoding
     * the specified BER encoded value.
     *
     * @param binary A byte array containing the extension value.
     * @exception CloneNotSupportedException
     *            If the binary value cannot be cloned.
     */
    public SubjectInfoAccess(byte[] binary)
                throws CloneNotSupportedException
    {
        this();
        extVal = (byte[])binary.clone();
        decodeExtValue0();
    }    


    /**
     * Adds an access description which mainly describes when and how
     * to access the subject's information.
     */
    public void add(AccessDescription desc) {
        modified = true;
        descriptions.addElement(desc);
    }


    /**
     * Removes all access descriptions.
     */
    public void clear() { modified = true; descriptions.removeAllElements(); }



    /**
     * Initializes the data structure of this extension by decoding
     * the ASN.1 BER encoded value.
     */
    @Override
    protected void decodeExtValue()
    {
        int flag = SubjectAltName.loopBreakFlag;
        descriptions.removeAllElements();

        BERDecoder dec = new DERDecoder(extVal);
        int rs = dec.decodeSequenceOf();
        while (true) {
            if (dec.endOf(rs)) break;

            AccessDescription desc = new AccessDescription();
            desc.decode(dec);
            descriptions.addElement(desc);
            if (flag != 0) break;
        }
    }


    /**
     * Returns an enumeration over all access descriptions in this
     * extension.
     */
    public Enumeration elements() { return descriptions.elements(); }


    /**
     * Encodes the data structure of this extension.
     *
     * @exception ASN1Exception	If an encoding error occurs.
     */
    @Override
    protected void encodeExtValue() throws ASN1Exception
    {
        int flag = SubjectAltName.loopBreakFlag;
        DEREncoder enc = new DEREncoder();
        int nest = enc.encodeSequenceOf();
        for (int i=0; ; i++) {
            if (i >= descriptions.size()) break;

            AccessDescription desc = (AccessDescription)descriptions.elementAt(i);
            desc.encode(enc);
            if (flag != 0) break;
        }
        enc.endOf(nest);
        extVal = enc.toByteArray();
    }


    /**
     * Loads the Subject Information Access extension definitions from
     * the <code>Properties</code> object and returns true
     * if the extension has any definition.
     * <p> The properties are keyed by the key prefix followed by
     * 1, 2, ... until a key is missing. Each value consists of
     * <code>&lt;access method&gt;,&lt;location&gt;</code>, where the location
     * is parsed by {@link GeneralName#setFromString}.
     *
     * @param isCritical  The criticality of the extension
     *            to be built.
     * @param oidDotNotation The OID of this extension.
     * @param issuerCert The issuer certificate of this extension.
     * @param keyPrefix The property key prefix,
     *            that the caller wants to associates this extension.
     * @param configProps The configuration parameter loaded from a property file.
     */
    @Override
    public boolean loadExtension(boolean isCritical, 
                                 String oidDotNotation, 
                                 X509Certificate issuerCert, 
                                 String keyPrefix, Properties configProps)
    {
        int flag = SubjectAltName.loopBreakFlag;
        descriptions.removeAllElements();
        setCritical(isCritical);

        int i=1;
        do {
            String value = configProps.getProperty(keyPrefix+i);
            if (value == null)
                break;
            
            int j=value.indexOf(',');
            String method = value.substring(0, j).trim();
            String name = value.substring(j+1).trim();
                        
            GeneralName gName = new GeneralName();
            gName.setFromString(name);
            
            add(new AccessDescription(method, gName));
            i++;
        } while (flag == 0);
        return (i > 1)? true:false;
    }
    
    
    /**
     * Returns <code>true</code> if {@link #size()} is zero.
     */
    @Override
    protected boolean shouldOmitted() { return (descriptions.size() == 0)? true:false; }
    
    
    /**
     * Returns the number of access description.
     */
    public int size() { return descriptions.size(); }
    
    
    /**
     * Returns string representation of this extension. 
     */
    @Override
    public void toString(StringBuffer sb, int depth)
    {
        int flag = SubjectAltName.loopBreakFlag;
        indent(sb, depth);
        sb.append(strGrp[1]);
        if (critical)
            sb.append(strGrp[2]);
        sb.append('\n');
        
        if (shouldOmitted()) {
            indent(sb, depth+1);
            sb.append(strGrp[0]);
            if (flag == 0) return;
        }
        for (int i=0; ; i++) {
            if (i >= descriptions.size()) break;
            
            AccessDescription desc = (AccessDescription)descriptions.elementAt(i);
            indent(sb, depth+1);
            sb.append(desc);
            sb.append('\n');
            if (flag != 0) break;
        }
    }
}
