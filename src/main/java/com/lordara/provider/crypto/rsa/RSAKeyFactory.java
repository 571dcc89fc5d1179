/*
 * Converts between RSA key specifications and this provider's RSA key objects, and moves RSA keys
 * from other providers onto those objects. Generation turns a spec into an RSAPrivateCrtKeyImpl,
 * RSAPrivateKeyImpl or RSAPublicKeyImpl, and spec extraction runs the other way. Key translation
 * chains the two: it asks _engineGetKeySpec for a spec of a class resolved by name and feeds the
 * result to the matching generate method. Static Class fields, null until first needed, cache
 * those name lookups across calls. A static string table, filled once at class load, supplies
 * messages, class names and an algorithm identifier.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
*  a Key factory used to convert an opaque PrivateKey or PublicKey
*  reference from one provider to another provider's
*  implementation(RSAPublicKeyImpl, RSAPrivateKeyImpl and
*  RSAPrivateCrtKeyImpl).
*/
public class RSAKeyFactory extends KeyFactorySpi {

/**
 * Each of these fields caches the Class returned by Class.forName for one entry of strings; it
 * stays null until the first call that needs it, after which the lookup is skipped.
 */
static Class privateCrtKeyImplClass;
static Class publicKeySpecClass;
static Class privateCrtKeySpecClass;
static Class privateKeySpecClass;
	
	/**
	 * Built once by the static block below. The methods pick entries by fixed index, so reordering
	 * or removing entries changes which message, class name or identifier each call uses.
	 */
	private static final String[] strings;
	
	static {
		String[] tmpStrings = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
		};
		
		strings = tmpStrings;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(String masked) {
		// Each character is XORed with one of five masks chosen by its position modulo 5, so the
		// mask sequence repeats every five characters; for example, index 7 gives 7 % 5 = 2 and
		// mask 50. Applying the same masks twice restores the input.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 6; break;
				case 1: mask = 34; break;
				case 2: mask = 50; break;
				case 3: mask = 55; break;
				default: mask = 88; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
/*
RSAPrivateKeyImpl <- RSAPrivateCrtKeySpec, RSAPrivateKeySpec, PKCS8 or PKCS1
*/
    @Override
    protected PrivateKey _engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        try {
            // RSAPrivateCrtKeySpec is a subclass of RSAPrivateKeySpec, so it must be tested first;
            // with the order swapped, a CRT spec would yield a key holding only the modulus and
            // private exponent.
            if (keySpec instanceof RSAPrivateCrtKeySpec) {
                RSAPrivateCrtKeySpec privateCrtKeySpec =
                    (RSAPrivateCrtKeySpec)keySpec;
               
                return new RSAPrivateCrtKeyImpl
                    (privateCrtKeySpec.getModulus(),
                    privateCrtKeySpec.getPublicExponent(),
                    privateCrtKeySpec.getPrivateExponent(),
                    privateCrtKeySpec.getPrimeP(),
                    privateCrtKeySpec.getPrimeQ(),
                    privateCrtKeySpec.getPrimeExponentP(),
                    privateCrtKeySpec.getPrimeExponentQ(),
                    privateCrtKeySpec.getCrtCoefficient());

            } else if (keySpec instanceof RSAPrivateKeySpec) {
                RSAPrivateKeySpec privateKeySpec =
                    (RSAPrivateKeySpec)keySpec;
                return new RSAPrivateKeyImpl
                    (privateKeySpec.getModulus(),
                    privateKeySpec.getPrivateExponent());
          
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {
                PKCS8EncodedKeySpec pKey8EncodedKeySpec =
                    (PKCS8EncodedKeySpec)keySpec;
                try {
                  // PKCS#8 bytes are first parsed as a CRT key; if that constructor rejects them
                  // with InvalidKeyException, the same bytes are retried as a plain private key,
                  // and a second failure reaches the outer catch.
                  return new RSAPrivateCrtKeyImpl(pKey8EncodedKeySpec.getEncoded());
                  
                } 
                catch (InvalidKeyException ikX) {
                  return new RSAPrivateKeyImpl(pKey8EncodedKeySpec.getEncoded());
                }
            }
            else if (keySpec instanceof PKCS1EncodedPrivateKeySpec) {
              PKCS1EncodedPrivateKeySpec pkcs1KeySpec = (PKCS1EncodedPrivateKeySpec) keySpec;
              
              // Raw PKCS#1 bytes are wrapped in a PrivateKeyInfo tagged with the algorithm
              // identifier from strings[1], so the PKCS#8-reading constructors can parse them; the
              // same CRT-then-plain fallback follows.
              PrivateKeyInfo pi = new PrivateKeyInfo();
              pi.setPrivateKey(pkcs1KeySpec.getEncoded());
              pi.setPrivateKeyAlgorithm(new AlgorithmID(strings[1]));
              try {
                try {
                  return new RSAPrivateCrtKeyImpl(pi.getEncoded());
                }
                catch (ASN1Exception aX) {
                  // Encoding failures are turned into InvalidKeyException, so they take the
                  // fallback here and the outer conversion below.
                  throw new InvalidKeyException(aX.getMessage());
                }
              }catch (InvalidKeyException ikX) {
                try {
                  return new RSAPrivateKeyImpl(pi.getEncoded());
                }
                catch (ASN1Exception aX) {
                  throw new InvalidKeyException(aX.getMessage());
                }
              }
            }
            
            // Reached only by spec types that none of the branches above accept.
            throw new InvalidKeyException(strings[0]);
        } catch (InvalidKeyException keyEx) {
            // Every InvalidKeyException raised in the try, including those from the key
            // constructors, leaves as InvalidKeySpecException with the strings[2] prefix before
            // the original message.
            throw new InvalidKeySpecException
                (strings[2] + keyEx.getMessage());
        }
    }

/*
RSAPublicKeyImpl <- RSAPublicKeySpec or X.509
*/
    @Override
    protected PublicKey _engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
      try {
        if (keySpec instanceof RSAPublicKeySpec) {
          RSAPublicKeySpec publicKeySpec =
            (RSAPublicKeySpec)keySpec;
          return new RSAPublicKeyImpl
            (publicKeySpec.getModulus(),
             publicKeySpec.getPublicExponent());
        }
        else if(keySpec instanceof X509EncodedKeySpec){
          X509EncodedKeySpec x509Spec = (X509EncodedKeySpec)keySpec;
          // The encoding is parsed once only to check its algorithm against strings[1], the
          // identifier the PKCS#1 path also uses, before the key constructor parses it again.
          if(new PublicKeyInfo(x509Spec.getEncoded()).getAlg().equals(strings[1])){
            return new RSAPublicKeyImpl(x509Spec.getEncoded());
          }
          else{
            // InvalidKeySpecException is not an InvalidKeyException, so this exception escapes the
            // catch clauses below unchanged and without the strings[2] prefix.
            throw new InvalidKeySpecException(strings[12]);
          }
        }
        else if(keySpec instanceof X509EncodedKeySpec){
          if(new PublicKeyInfo(((X509EncodedKeySpec)keySpec).getEncoded()).getAlg().equals(strings[1])){
            return new RSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
          }
          else{
            throw new InvalidKeySpecException(strings[12]);
          }
        }
        
        // Unsupported spec types end here and are converted by the catch below.
        throw new InvalidKeyException
            (strings[0]);
    } catch (InvalidKeyException keyEx) {
        throw new InvalidKeySpecException
            (strings[2] + keyEx.getMessage());
    }catch (ASN1Exception aX) {
      // An ASN1Exception from parsing the X.509 structure is reported with a fixed message; its
      // own message is dropped.
      throw new InvalidKeySpecException
      (strings[11]);
    }
}

    @Override
    protected KeySpec _engineGetKeySpec
        (Key key, Class keySpecClass)
        throws InvalidKeySpecException
    {
        try {
            // A requested class is accepted when it equals, or is a subclass of, a class loaded by
            // name. Class.forName runs again on each call in this method, unlike the cached
            // lookups used elsewhere.
            if (key instanceof RSAPublicKey) {
                RSAPublicKey publicKey = (RSAPublicKey)key;
                Class rsaPublicKeySpecClass =
                    Class.forName(strings[7]);
                
                Class encodedKeySpecClass =
                    Class.forName(strings[9]);
                
                if(rsaPublicKeySpecClass.isAssignableFrom(keySpecClass)){
                  return new RSAPublicKeySpec
                    (publicKey.getModulus(),
                    publicKey.getPublicExponent());
                }
                else if(encodedKeySpecClass.isAssignableFrom(keySpecClass)){
                  return new X509EncodedKeySpec(key.getEncoded());
                }
                else{
                  throw new InvalidKeySpecException(strings[0]);
                }
            }
            else if (key instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey privateCrtKey =
                    ((RSAPrivateCrtKey)key);
                Class rsaPrivateCrtKeySpecClass =
                    Class.forName(strings[5]);

                if (rsaPrivateCrtKeySpecClass
                    .isAssignableFrom(keySpecClass)) {
                    return new RSAPrivateCrtKeySpec
                        (privateCrtKey.getModulus(),
                        privateCrtKey.getPublicExponent(),
                        privateCrtKey.getPrivateExponent(),
                        privateCrtKey.getPrimeP(),
                        privateCrtKey.getPrimeQ(),
                        privateCrtKey.getPrimeExponentP(),
                        privateCrtKey.getPrimeExponentQ(),
                        privateCrtKey.getCrtCoefficient());
                }
                else{
                  // Requests not for the CRT spec class must match the class named by strings[8],
                  // which is looked up once and cached in privateCrtKeyImplClass. A failed lookup
                  // surfaces as NoClassDefFoundError rather than through the
                  // ClassNotFoundException handler at the end.
                  Class rpCrtKeyClass = privateCrtKeyImplClass;
                  if(rpCrtKeyClass == null){
                    try {
                      rpCrtKeyClass = Class.forName(strings[8]);
                    }catch (ClassNotFoundException ex) {throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);}
                    
                    privateCrtKeyImplClass = rpCrtKeyClass;
                  }
                  
                  if(!rpCrtKeyClass.isAssignableFrom(keySpecClass)){
                    throw new InvalidKeySpecException(strings[0]);
                  }
                  
                  // The key is copied component by component into this provider's CRT
                  // implementation. Its PKCS#8 encoding is then parsed back, and only the inner
                  // private-key octets are handed out as a PKCS#1 spec.
                  RSAPrivateCrtKeyImpl privateCrtKeyImpl =new RSAPrivateCrtKeyImpl
                        (privateCrtKey.getModulus(),
                         privateCrtKey.getPublicExponent(),
                         privateCrtKey.getPrivateExponent(),
                         privateCrtKey.getPrimeP(),
                         privateCrtKey.getPrimeQ(),
                         privateCrtKey.getPrimeExponentP(),
                         privateCrtKey.getPrimeExponentQ(),
                         privateCrtKey.getCrtCoefficient());
                  
                  try{
                    PrivateKeyInfo pi= new PrivateKeyInfo(privateCrtKeyImpl.getEncoded());
                    return new PKCS1EncodedPrivateKeySpec(pi.getPrivateKey());
                  }catch(ASN1Exception aX){}
                  
                  return null;
                }
            } 
            else if (key instanceof RSAPrivateKey) {
                RSAPrivateKey privateKey = (RSAPrivateKey)key;
                
                Class rsaPrivateKeySpecClass =
                    Class.forName(strings[7]);
                
                Class encodedKeySpecClass =
                    Class.forName(strings[9]);
                
                // Matching the first class yields the modulus and private exponent. The encoded
                // branch returns the key's own getEncoded bytes as PKCS#8 without checking their
                // format.
                if(rsaPrivateKeySpecClass.isAssignableFrom(keySpecClass)){
                  return new RSAPrivateKeySpec
                    (privateKey.getModulus(),
                    privateKey.getPrivateExponent());
                }
                else if(encodedKeySpecClass.isAssignableFrom(keySpecClass)){
                  return new PKCS8EncodedKeySpec(key.getEncoded());
                }
                else{
                  throw new InvalidKeySpecException(strings[0]);
                }
            }
           
            // Keys that are neither RSA public nor RSA private keys are rejected.
            throw new InvalidKeySpecException(strings[0]);

        } catch (ClassNotFoundException ex) {
            // Only lookups made directly inside this try reach here; the message from the missing
            // class is appended to the strings[10] prefix.
            throw new InvalidKeySpecException
                (strings[10] +ex.getMessage());
        }
    }

    @Override
    protected Key _engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        try {
            if (key instanceof RSAPublicKey) {
                // Keys already implemented by this provider are returned as they are, with no
                // copy.
                if (key instanceof RSAPublicKeyImpl) {
                    return key;
                } else {
                  
                  // For a foreign key, a spec of the class cached in publicKeySpecClass is
                  // extracted and regenerated, so a successful call returns a new
                  // RSAPublicKeyImpl.
                  Class rpKeySpecClass = publicKeySpecClass;
                  if(rpKeySpecClass == null){
                    try {
                      rpKeySpecClass = Class.forName(strings[7]);
                    }catch (ClassNotFoundException ex) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);}
                    
                    publicKeySpecClass = rpKeySpecClass;
                  }
                  
                    return _engineGeneratePublic(
                        (RSAPublicKeySpec)_engineGetKeySpec(key, rpKeySpecClass));                    
                }
            } else if (key instanceof RSAPrivateCrtKey) {
                // As in _engineGetKeySpec, the CRT test precedes the plain private one because an
                // RSAPrivateCrtKey is also an RSAPrivateKey. A foreign CRT key goes through a spec
                // of the class cached in privateCrtKeySpecClass.
                if (key instanceof RSAPrivateCrtKeyImpl) {
                    return key;
                } else {
                  Class rpKeySpecClass = privateCrtKeySpecClass;
                  if(rpKeySpecClass == null){
                    try {
                      rpKeySpecClass = Class.forName(strings[6]);
                    }catch (ClassNotFoundException ex) {throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex); }
                    
                    privateCrtKeySpecClass = rpKeySpecClass;
                  }
                  
                    return _engineGeneratePrivate(
                        (RSAPrivateCrtKeySpec)_engineGetKeySpec(key, rpKeySpecClass)
                        );
                }
            } else if (key instanceof RSAPrivateKey) {
                if (key instanceof RSAPrivateKeyImpl) {
                    return key;
                } else {
                  // A plain foreign private key gets a spec of the class cached in
                  // privateKeySpecClass, and that spec is passed to _engineGeneratePrivate.
                  Class rpKeySpecClass = privateKeySpecClass;
                  if(rpKeySpecClass == null){
                    try {
                      rpKeySpecClass = Class.forName(strings[5]);
                    }catch (ClassNotFoundException ex) {throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);}
                    
                    privateKeySpecClass = rpKeySpecClass;
                  }
                  
                    return _engineGeneratePrivate((RSAPrivateKeySpec) _engineGetKeySpec(key, rpKeySpecClass));
                }
            }

            // Keys that are not RSA keys are refused.
            throw new InvalidKeyException(strings[3]);
        } catch (InvalidKeySpecException ex) {
            // Failures from spec extraction or generation come back as InvalidKeyException with
            // the strings[4] prefix.
            throw new InvalidKeyException(strings[4] + ex.getMessage());
        }
    }
}
