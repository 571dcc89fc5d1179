/*
 * Generates Diffie-Hellman key pairs. An initialize call records the prime size, the private
 * exponent size and the random source. generateKeyPair then draws a random private value and
 * raises the base to it modulo the prime. When the prime or base is missing, or a size-only
 * initialize asked for new ones, generateKeyPair first obtains them from this provider's
 * AlgorithmParameterGenerator and stores them in fields. needsNewParams is cleared only by the
 * spec-based initialize, so after a size-only initialize every call generates fresh parameters,
 * while with no initialize at all the first generated parameters are reused. Instances keep
 * mutable state across calls without synchronization.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DHKeyPairGenerator extends KeyPairGenerator
 {
    /**
     * Lazily loaded spec class for reading generated parameters, shared by all instances and
     * filled on first use.
     */
    static Class parameterSpecClass;

    /**
     * Forces new keySize-bit parameters on the next generateKeyPair and resets exponentSize to 0.
     * generateKeyPair turns that 0 into keySize - 1; for example, 1024 gives 1023-bit private
     * values.
     */
    public void initialize(int keySize)
     {
        this.keySize = keySize;
        exponentSize = 0;
        random = new SecureRandom();
        needsNewParams = true;
     }

    /**
     * Same as the one-argument form, except the caller's random source is stored instead of a new
     * SecureRandom.
     */
    public void initialize(int keySize,SecureRandom random)
     {
        this.keySize = keySize;
        exponentSize = 0;
        this.random = random;
        needsNewParams = true;
     }

    /**
     * Takes prime p, base g and an optional exponent length l from a cryptox DHParameterSpec, so
     * no parameters are generated later, and keySize becomes the bit length of p. The fields are
     * written before the length check, so a rejected spec still leaves its random, p and g in
     * place.
     */
    public void initialize(AlgorithmParameterSpec params,SecureRandom random)
      throws InvalidAlgorithmParameterException
     {
        // Only the cryptox DHParameterSpec type is accepted here; any other spec, including a
        // plain javax DHParameterSpec, gets strings[2].
        if(!(params instanceof DHParameterSpec))
         {
            throw new InvalidAlgorithmParameterException(strings[ 2 ]);
         }
        this.random = random;
        final DHParameterSpec dhParams = (DHParameterSpec)params;
        prime = dhParams.getP();
        generator = dhParams.getG();
        needsNewParams = false;
        keySize = prime.bitLength();
        exponentSize = dhParams.getL();
        // An l of 0 means no length was given. A non-zero l must be below the prime's bit length;
        // for example, a 512-bit p with l = 512 is rejected.
        if(exponentSize != 0 && exponentSize >= keySize)
        {
            throw new InvalidAlgorithmParameterException(strings[ 1 ]);
        }
     }

    public KeyPair generateKeyPair()
     {
        // With the field defaults this stays 504, but after a size-only initialize it becomes
        // keySize - 1. The new value is kept for later calls.
        if(exponentSize == 0)
         {
            exponentSize = keySize - 1;
         }
        // A null prime covers the case where no initialize ran; needsNewParams covers a size-only
        // initialize, since nothing in this method clears it.
        if(prime == null || generator == null || needsNewParams)
         {
            try
             {
                // Parameters are requested by the algorithm name strings[0] from this provider,
                // the same name the constructor passes to super.
                AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance(strings[ 0 ],LordaraProvider.NAME);
                apg.init(keySize,random);
                AlgorithmParameters params = apg.generateParameters();
                Class localClass;
                if((localClass = parameterSpecClass) == null)
                 {
                    try
                     {
                        parameterSpecClass = localClass = Class.forName( strings[ 3 ]);
                     }
                    catch(ClassNotFoundException e)
                     {
                        NoClassDefFoundError error = new NoClassDefFoundError();
                        error.initCause(e);
                        throw error;
                     }
                 }
                // The spec returned for the cached class must be the cryptox DHParameterSpec
                // subtype, or this cast throws.
                final DHParameterSpec dhParams = (DHParameterSpec)params.getParameterSpec(localClass);
                prime = dhParams.getP();
                generator = dhParams.getG();
             }
            catch(NoSuchAlgorithmException e)
             {
                // generateKeyPair declares no checked exceptions, so lookup and spec failures are
                // rethrown as unchecked exceptions.
                throw new IllegalStateException(strings[ 5 ]);
             }
            catch(NoSuchProviderException e)
             {
                throw new IllegalStateException(strings[ 4 ]);
             }
            catch(InvalidParameterSpecException e)
             {
                throw new RuntimeException(e.getMessage());
             }
         }
        // The value is uniform in 0 to 2^exponentSize - 1; with exponentSize 1023 it always has
        // fewer bits than a 1024-bit prime.
        privateValue = new BigInteger(exponentSize,random);
        // The public value is g^x mod p, computed with the stored base and prime.
        publicValue = generator.modPow(privateValue,prime);
        try
         {
            // Both keys receive the same p, g and exponentSize. If either constructor fails, the
            // trace is printed and the method returns null, so callers must handle a null pair.
            return new KeyPair(new DHPublicKeyImpl(publicValue,prime,generator,exponentSize),new DHPrivateKeyImpl(privateValue,prime,generator,exponentSize));
         }
        catch(Exception e)
         {
        	 e.printStackTrace();
         }

        return null;
     }

    /**
     * Without any initialize, needsNewParams is false and the prime is null, so the null prime
     * alone triggers parameter generation on the first call.
     */
    private boolean needsNewParams = false;
    private int keySize = 512;
    private int exponentSize = 504;
    private BigInteger prime;
    private BigInteger generator;
    private BigInteger privateValue;
    private BigInteger publicValue;
    private SecureRandom random = new SecureRandom();

    /**
     * The algorithm name is read from strings, which the static initializer fills before any
     * constructor runs.
     */
    public DHKeyPairGenerator()
     {
        super(strings[ 0 ]);
     }

    /**
     * Algorithm names and messages used above at indices 0 to 5, assigned once by the static
     * initializer.
     */
    private static final String strings[];

    // Decodes the obfuscated message and algorithm name strings; the first character is always decoded
    static
     {
        String decoded[] = new String[ 6 ];
        char chars[] = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            // The key character repeats every five positions, chosen by index modulo 5.
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '\\';
                    break;

                case 1: // '\001'
                    key = 'D';
                    break;

                case 2: // '\002'
                    key = '6';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 'C';
                    break;
             }
            // XOR with the same key character is self-inverse, so the loop maps its own output
            // back to its input.
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 0 ] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '\\';
                    break;

                case 1: // '\001'
                    key = 'D';
                    break;

                case 2: // '\002'
                    key = '6';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 'C';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 1 ] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '\\';
                    break;

                case 1: // '\001'
                    key = 'D';
                    break;

                case 2: // '\002'
                    key = '6';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 'C';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 2 ] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '\\';
                    break;

                case 1: // '\001'
                    key = 'D';
                    break;

                case 2: // '\002'
                    key = '6';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 'C';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 3 ] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '\\';
                    break;

                case 1: // '\001'
                    key = 'D';
                    break;

                case 2: // '\002'
                    key = '6';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 'C';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 4 ] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '\\';
                    break;

                case 1: // '\001'
                    key = 'D';
                    break;

                case 2: // '\002'
                    key = '6';
                    break;

                case 3: // '\003'
                    key = '1';
                    break;

                default:
                    key = 'C';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 5 ] = (new String(chars)).intern();
        // Published only after all six entries are filled.
        strings = decoded;
     }
 }
