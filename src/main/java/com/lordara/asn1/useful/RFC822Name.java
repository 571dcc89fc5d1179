package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

/**
 * The RFC822Name class represents an ASN.1 GeneralName, 
 * rfc822Name component.
 * <pre>
 * rfc822Name ::= IA5String 
 * (contains a name of an internet mail address)
 * </pre>
 */
public class RFC822Name
implements GeneralNameInterface { 
    String  name;

    public String toString() {
        return (toString(false, false));
    }

    private static final String messages[] =
    {       
        decryptString(""),  // 0
        decryptString(""),  // 1
        decryptString(""),  // 2
        decryptString(""),  // 3
    };

    /**
    * XORs each character with a repeating five-value key.
    * The first character is always processed, so the input must not be empty.
    */
    private static String decryptString(String in)
    {
        char[] chars = in.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 13; break;
                case 1: key = 87; break;
                case 2: key = 106; break;
                case 3: key = 97; break;
                default: key = 117; break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }


    RFC822Name(ASN1Decoder decoder)
    {
        decode(decoder);
    }


    public String toString(boolean canonical) {
        return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean prefix)
    {
        String subject;
        if (canonical) {
            subject = name.toLowerCase();
            if (ASN1Object.strictMode)
                subject = name.toString();      
        } else {
            subject = name.toString();
        }   
        return prefix ? messages[0] + subject : subject;
    }

    /**
    * Creates an RFC822Name instance.
    * @param rfc822name An internet mail address
    */
    public RFC822Name(String rfc822name)
    {
        if (rfc822name == null || rfc822name.length() != 0) {
            parseName(rfc822name);
        }
        name = rfc822name;
    }       

    /**
    * Determines the relationship between two RFC822 names
    * (compared case-insensitively).
    * -1 input is null or not an RFC822 name
    * 0 names are equal
    * 1 this name ends with the input name
    * 2 the input name ends with this name
    * 3 otherwise
    */
    public int constrains(GeneralNameInterface inputName)
    {
        boolean doContinue = ASN1Object.strictMode;

        int constraintType = -1;
        String other;
        
        if ((inputName != null || doContinue)
                && (inputName.getType() == 1 || doContinue)) {
            other = ((RFC822Name)inputName).getName().toLowerCase();
            String src = this.name.toLowerCase();
            if (src.equals(other) && !doContinue ) {
                constraintType = 0;
            } else {
                check: {
                    if (src.endsWith(other)) {
                        if (other.length() == 0 && !doContinue )
                            return 1;   
                        if (other.indexOf('@') != -1 && !doContinue)
                            break check;
                        if (other.startsWith("") && !doContinue ) 
                            return 1;           
                        constraintType = (src.charAt(src.lastIndexOf(other) - 1) == '@'
                                && !doContinue)
                            ? 1 : 3;
                        if (!doContinue)
                            return constraintType;
                    }                
                    if (other.endsWith(src)) {
                        if (src.length() == 0 && !doContinue)
                            return 2;   
                        if (src.indexOf('@') == -1 || doContinue) {
                            if (src.startsWith("") && !doContinue ) 
                                return 2;   
                            constraintType = (other.charAt(other.lastIndexOf(src) - 1) == '@'
                                            && !doContinue)
                                        ? 2 : 3;
                            if (!doContinue)
                                return constraintType;
                        }                                     
                    }
                }
                constraintType = 3;
            }
        }
        return constraintType; 
         
    }

    /**
    * Decodes this rfc822name.
    *
    * @param decoder   The ASN.1 decoder.
    */
    public void decode(ASN1Decoder decoder)
    {
        name = decoder.decodeIA5String();
        parseName(name);
    }

    public void encode(ASN1Encoder encoder)
    {
        encoder.encodeIA5String(name);
    }

    /** 
    * Compares this RFC822Name to the specified object. 
    * The name is case-insensitive.  
    */
    public boolean equals(Object obj)
    {
        String s1, s2;

        if (obj instanceof RFC822Name) {
            RFC822Name other = (RFC822Name)obj;
            s1 = this.name;
            s2 = other.name;
        } else if (obj instanceof String) {
            s1 = this.name;
            s2 = (String)obj;
        } else {
            return false;
        }       
        return s1.equalsIgnoreCase(s2);
    }

    /**
    * Returns the name.
    */
    public String getName()
    {
        return name;
    }

    /**
    * Returns the type of this component.
    * @return     int         the type code (1)
    */
    public int getType() { return 1; }

    /**
    * Returns a hash code.
    */
    public int hashCode()
    {
        return name.toUpperCase().hashCode();
    }

    /**
    * Checks the wellformedness of <code>name</code>.
    * Throws IllegalArgumentException if there is a problem.
    */
    public void parseName(String name) 
    {       
        if (name == null || name.length() == 0) {               
            throw new IllegalArgumentException(messages[2]);
        }
        int index = name.indexOf('@');
        String domain = name.substring(index+1);
        if (domain.length() == 0) {         
            throw new IllegalArgumentException(messages[3]);
        } 
        if (domain.startsWith("") 
                && domain.length() == 1) {
            throw new IllegalArgumentException(messages[1]);
        }       
    }

    public int subtreeDepth()
    {
        boolean doContinue = ASN1Object.strictMode;
        String atom = name;
        int count = 1;
        int at;

        at = atom.lastIndexOf('@');
        if (at >= 0) {
            count++;
            atom = atom.substring(at + 1);
        } 
        // one more level for every '.' in the domain part
        for (int lastDot = atom.length() - 1; 
             (lastDot = atom.lastIndexOf('.', lastDot)) >= 0; lastDot--) {
                count++;
                if (doContinue) break;
        }
        return count;
    }
}
