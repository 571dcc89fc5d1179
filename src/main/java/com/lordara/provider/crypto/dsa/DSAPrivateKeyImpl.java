/*
 * Represents a DSA private key, made of the private value x plus the p, q, g domain parameters,
 * and converts it to and from PKCS#8 PrivateKeyInfo bytes. Decoding checks the algorithm name and
 * turns the embedded parameters into a DSAParameterSpec through this provider's
 * AlgorithmParameters. It then reads x as a DER INTEGER from the private key octets. getEncoded
 * rebuilds the PrivateKeyInfo from paramSpec and x while the modified flag is set, and reuses it
 * otherwise. Keys compare by p, q, g and x, and hash by x alone.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

public final class DSAPrivateKeyImpl implements DSAPrivateKey {

    /**
     * After a successful getEncoded its contents match paramSpec and privateValue until modified
     * is set again.
     */
    private PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
    /**
     * Every constructor leaves this true, the decoding one included, so the first getEncoded
     * always rebuilds the encoding from the parsed values.
     */
    private boolean        modified       = true;

    private DSAParameterSpec paramSpec;
    private BigInteger privateValue;
    
    /**
     * Loaded from the name in strings[0] on first decode, then reused by all instances.
     */
    static Class specClass = null;

    /**
     * Leaves paramSpec and privateValue null; hashCode returns 0 in that state.
     */
    public DSAPrivateKeyImpl() {
    }
    
    public DSAPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
    	privateValue = x;
    	paramSpec = new DSAParameterSpec(p, q, g);
        modified = true;
    }

    /**
     * Every failure is rethrown as InvalidKeyException carrying the cause's text, including an
     * algorithm name other than strings[2].
     */
    public DSAPrivateKeyImpl(byte[] encKey) throws InvalidKeyException {
        try {    
            this.privateKeyInfo = new PrivateKeyInfo(encKey) ;
            String algName = this.privateKeyInfo.getAlgorithm() ;
            if(!algName.equals(strings[2]))
                throw new InvalidKeyException(strings[1]) ;
            // Uses the provider registered under LordaraProvider.NAME, so that provider must be
            // installed.
            AlgorithmParameters params = AlgorithmParameters.getInstance(strings[3], LordaraProvider.NAME) ;
            params.init(this.privateKeyInfo.getParameters()) ;
            if(specClass == null) {
                try {
                    specClass = Class.forName(strings[0]);
                }
                catch (ClassNotFoundException ce) {
                    // NoClassDefFoundError is an Error, so it passes through the catch below
                    // instead of becoming InvalidKeyException.
                    NoClassDefFoundError err = new NoClassDefFoundError() ;
                    err.initCause(ce) ;
                    throw err ;
                }
            }
            this.paramSpec = ( DSAParameterSpec )params.getParameterSpec(specClass) ;
            // The private key octets hold x as a single DER INTEGER, the same form getEncoded
            // writes.
            DERDecoder decoder = new DERDecoder(this.privateKeyInfo.getPrivateKey()) ;
            this.privateValue = decoder.decodeInteger() ;
            modified = true;
        }
        catch(Exception e) {
            throw new InvalidKeyException(e.toString()) ;
        }
    }

    /**
     * Accepts any DSAPrivateKey implementation and compares p, g, q and then x. It reads this
     * key's paramSpec and privateValue, so both must be set.
     */
    public boolean equals(Object o) {
        if(this ==  o) {
            return true ;
        }
        if(!(o instanceof DSAPrivateKey)) {
            return false ;
        }
        DSAPrivateKey key = (DSAPrivateKey)o ;
        DSAParams dsaparam = key.getParams() ;
        if(!this.paramSpec.getP().equals(dsaparam.getP())) {
            return false ;
        }
        if(!this.paramSpec.getG().equals(dsaparam.getG())) {
            return false ;
        }
        if(!this.paramSpec.getQ().equals(dsaparam.getQ())) {
            return false ;
        }
        if(!this.privateValue.equals(key.getX())) {
            return false ;
        }
        return true ;
    }

    public String getAlgorithm() {
        return strings[3];
    }

    public byte[] getEncoded() {
        try {
            // For example, a key built from x, p, q, g first encodes its parameters and wraps them
            // in an AlgorithmID named by strings[2]. It then DER-encodes x and stores both in
            // privateKeyInfo. A second call finds modified false and returns
            // privateKeyInfo.getEncoded() directly.
            if(!modified) {
                return this.privateKeyInfo.getEncoded();
            }
            AlgorithmParameters params = 
                AlgorithmParameters.getInstance(strings[3], LordaraProvider.NAME);
            params.init(this.paramSpec) ;
            this.privateKeyInfo.setPrivateKeyAlgorithm(
                new AlgorithmID(strings[2], params.getEncoded()));
            DEREncoder derEnc = new DEREncoder() ;
            derEnc.encodeInteger(this.privateValue) ;
            byte[] privKey = derEnc.toByteArray() ;
            this.privateKeyInfo.setPrivateKey(privKey) ;
            byte[] res = this.privateKeyInfo.getEncoded() ;
            // Cleared only after the full encoding succeeds. On any exception the method prints
            // the stack trace and returns null, and modified stays set.
            modified = false;
            return res ;
        }
        catch(Exception e) {
            e.printStackTrace() ;
            return null ;
        }
    }

    public String getFormat() {
        return strings[4];
    }

    public DSAParams getParams() {
        return this.paramSpec ;
    }

    public BigInteger getX() {
        return this.privateValue ;
    }

    /**
     * Uses x only, which agrees with equals because equal keys have equal x.
     */
    public int hashCode() {
        if(this.privateValue == null) {
            return 0 ;
        }
        else {
            return this.privateValue.hashCode() ;
        }
    }
    
	/**
	 * Names and messages filled by the static block below; indexes 0 to 4 are read.
	 */
	private static final String[] strings;

	// Decodes the XOR-masked string table.
	static {
		String[] values = new String[5];
		char[] temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "ZC\tPo".charAt( i % 5 ); } values[0] = new String(temp_string).intern();
		
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "ZC\tPo".charAt( i % 5 ); } values[1] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "ZC\tPo".charAt( i % 5 ); } values[2] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "ZC\tPo".charAt( i % 5 ); } values[3] = new String(temp_string).intern();
		temp_string = "".toCharArray(); for( int i = 0, l = temp_string.length; i < l || i < temp_string.length; i++ ) { temp_string[i] ^= "ZC\tPo".charAt( i % 5 ); } values[4] = new String(temp_string).intern();
		strings = values;
	}
}
