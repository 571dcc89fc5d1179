package com.lordara.asn1;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Stack;

/*
 * DER encoder that, while digesting, also writes every encoded octet
 * to a digest file and feeds it to the pushed message digests.
 * Methods of this class are not thread safe.
 */
public class DigestedDEREncoder extends DEREncoder{
    private static final String digestFileName;
    static {
        char[] chars = "".toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 7;
            }

            chars[index] = (char)(c ^ key);
        }

        digestFileName = (new String(chars)).intern();
    }

    private FileOutputStream digestFile;

    private Stack digests = new Stack();
    private boolean digesting = false;

    public boolean digestStart() {
	try{
	    digestFile = new FileOutputStream(digestFileName);
	} catch (Exception e) {
	    return false;
	}
	digesting = true;
	return true;
    }

    public void digestStop() {
	try {
	    digestFile.close();
	} catch(Exception e) {
	}
	digesting = false;
    }

    public MessageDigest[] popMessageDigest() {
	return (MessageDigest[])digests.pop();
    }

    public void pushMessageDigest(MessageDigest[] md) {
	digests.push(md);
    }

    /*
     * Write a single octet out (unsigned).
     * While digesting, the octet also goes to the digest file and digests.
     */
    protected void putOctet(int octet) {
	if(digesting) {
	    try {
		digestFile.write(octet);
		for(int i = 0; i < digests.size(); i++) {
		    MessageDigest md[] = (MessageDigest[])digests.elementAt(i);
		    for(int j = 0; j < md.length; j++) {
			md[j].update((byte)(octet & 0xff));
		    }
		}
	    } catch(Exception e) {		
		e.printStackTrace();
		throw new ASN1Exception(e.toString());		
	    }
	}
	super.putOctet(octet);
    }

    /*
     * Write count octets from a byte array out.
     * While digesting, the octets also go to the digest file and digests.
     */
    protected void putOctets(byte[] octets, int start, int count) {
	if(digesting) {
	    try {
		digestFile.write(octets, start, count);
		for(int i = 0; i < digests.size(); i++) {
		    MessageDigest md[] = (MessageDigest[])digests.elementAt(i);
		    for(int j = 0; j < md.length; j++) {
			md[j].update(octets, start, count);
		    }
		}
	    } catch(Exception e) {
		e.printStackTrace();
		throw new ASN1Exception(e.toString());		
	    }
	
	}
	super.putOctets(octets, start, count);
	
    }
    
}
