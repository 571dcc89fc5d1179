package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/** The representation for a factory that converts secret keys of specified
 * algorithms to raw key material, and vice-versa.
 * <p>
 * A user can obtain a secret-key factory for a particular secret-key algorithm
 * using one of the <CODE>getInstance</CODE> methods.
 *
 */



public class SecretKeyFactory {

    private static final String messages[] =
        {
            "",
            "",
            "",
        }
    ;
    // Decodes the message strings in place.
    static {
    String arr[] = messages;
    int i, t_strsIdx, idx = 0;
    char[] t_chars;
    t_chars = arr[0].toCharArray();
    t_strsIdx = t_chars.length;
    if(t_strsIdx <= 1 || t_strsIdx > idx) {
        i = idx;
        do {
            t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?67:77:68:126:50);
            i ++;
        } while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true)        ;
    }
    arr[0] = new String(t_chars).intern();
    t_chars = arr[1].toCharArray();
    t_strsIdx = t_chars.length;
    if(t_strsIdx <= 1 || t_strsIdx > (idx -= idx)) {
        i = idx;
        do {
            t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?67:77:68:126:50);
            i ++;
        } while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true)        ;
    }
    arr[1] = new String(t_chars).intern();
    t_chars = arr[2].toCharArray();
    t_strsIdx = t_chars.length;
    if(t_strsIdx <= 1 || t_strsIdx > (idx -= idx)) {
        i = idx;
        do {
            t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?67:77:68:126:50);
            i ++;
        } while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true)        ;
    }
    arr[2] = new String(t_chars).intern();
    }
    
    /**
     * Returns a <CODE>SecretKeyFactory</CODE> object that converts secret keys
     * of the specified algorithm.
     *
     * @param    algorithm String.
     * @return    SecretKeyFactory
     * @exception    NoSuchAlgorithmException if algorithm does not supported.
     */
    public static final SecretKeyFactory getInstance(String algorithm)
        throws NoSuchAlgorithmException
    {
        Provider[] p = Security.getProviders();
        for(int i=0; i<p.length; i++) {
            try{
                java.lang.Object obj = LordaraProvider.getImplementation
                    (algorithm, messages[1], p[i]);
                SecretKeyFactorySpi spi = (SecretKeyFactorySpi)obj;
                return new SecretKeyFactory(spi, p[i], algorithm);
            }catch(Exception e){
                if(com.lordara.cryptox.CipherSpi.flag == 0) {
                	continue;
                }
            }
            break;
        }
        throw new NoSuchAlgorithmException(messages[0] + algorithm);
    }

    /**
     * Returns a <CODE>SecretKeyFactory</CODE> object that converts secret keys
     * of the specified algorithm.
     *
     * @param    algorithm String.
     * @param    provider  String.
     * @return    SecretKeyFactory
     * @exception    NoSuchAlgorithmException if algorithm does not supported.
     * @exception    NoSuchProviderException  if provider does not supported.
     */
    public static final SecretKeyFactory getInstance
        (String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Provider p = Security.getProvider(provider);
        if(p == null){
            throw new NoSuchProviderException(messages[2]);
        }
        try{
            java.lang.Object obj = LordaraProvider.getImplementation
                (algorithm, messages[1], p);
            SecretKeyFactorySpi spi = (SecretKeyFactorySpi)obj;
            return new SecretKeyFactory (spi, p, algorithm);
        }catch(Exception e){
            throw new NoSuchAlgorithmException(messages[0] + algorithm);
        }
    }

    /**
     * Generates a <CODE>SecretKey</CODE> object from the provided key
     * specification (key material).
     *
     * @param    keySpec    KeySpec
     * @return    SecretKey
     * @exception    InvalidKeySpecException if the given key specification is inappropriate for this secret-key factory to produce a secret key.
     */
    public final SecretKey generateSecret (KeySpec keySpec)
        throws InvalidKeySpecException
    {
        return (spi.engineGenerateSecretX(keySpec));
    }

    /**
     * Returns the name of the algorithm associated with
     * this <CODE>SecretKeyFactory</CODE>.
     *
     * @return    String
     */
    public final String getAlgorithm(){
        return (algorithm);
    }

    /**
     * Returns a specification (key material) of the given key object.
     *
     * @param    key    SecretKey.
     * @param    keySpec  Class.
     * @return    KeySpec
     * @exception    InvalidKeySpecException if the requested key specification is inappropriate for the given key (e.g., the algorithms associated with key and keySpec do not match, or key references a key on a cryptographic hardware device whereas keySpec is the specification of a software-based key),or key is an inappropriate type for this secret-key factory to process.
     */
    final public KeySpec getKeySpec(SecretKey key, Class keySpec)
        throws InvalidKeySpecException
    {
        return (spi.engineGetKeySpec(key, keySpec));
    }

    /**
     * Returns the provider of this <CODE>SecretKeyFactory</CODE> object.
     *
     * @return Provider
     */
    final public Provider getProvider(){
        return(provider);
    }

    /**
     * Translates a key object, which is an instance of this secret-key factory's algorithm, into a corresponding key object of this secret-key factory.
     *
     * @param    key        SecretKey
     * @return    SecretKey
     * @exception    InvalidKeyException   
     */
    final public SecretKey translateKey(SecretKey key)
        throws InvalidKeyException
    {
        return (spi.engineTranslateKeyX(key));
    }

    /**
     * Creates a SecretKeyFactory object.
     *
     */
    protected SecretKeyFactory(SecretKeyFactorySpi spi, Provider p, String algorithm)
    {
        this.spi = spi;
        this.algorithm = algorithm;
        this.provider = p;
    }

    private SecretKeyFactorySpi spi;
    /** A string for the algorithm name. */
    private String algorithm;
    /** The Provider that this factory belongs to. */
    private Provider provider;
}
