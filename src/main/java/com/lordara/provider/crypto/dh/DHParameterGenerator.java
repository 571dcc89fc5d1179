/*
 * Produces Diffie-Hellman domain parameters from another parameter algorithm of this provider. It
 * generates parameters with that algorithm, reads them as a DSAParameterSpec, and repackages the
 * prime p and base g, together with the stored exponent size, into a DH AlgorithmParameters
 * object. The engineInit methods only store the sizes and the random source, which
 * engineGenerateParameters reads later. With no init call, the defaults are a 1024-bit prime and a
 * 512-bit exponent, and the random field is still null.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.spec.DHGenParameterSpec;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi
 {
    /**
     * Lazily loaded DSA spec class shared by all instances, filled on the first
     * engineGenerateParameters call.
     */
    static Class dsaParameterSpecClass;

    public DHParameterGenerator()
     {
     }

    /**
     * Sets only the prime size; exponentSize keeps its previous value, 512 unless a spec-based
     * init changed it.
     */
    protected void engineInit(int keySize,SecureRandom random)
     {
        primeSize = keySize;
        this.random = random;
     }

    /**
     * Only a DHGenParameterSpec is accepted; both sizes are copied as given, without comparing
     * them here.
     */
    protected void engineInit(AlgorithmParameterSpec genParamSpec,SecureRandom random)
      throws InvalidAlgorithmParameterException
     {
        if(!(genParamSpec instanceof DHGenParameterSpec))
         {
            throw new InvalidAlgorithmParameterException(strings[ 0 ]);
         }
        this.random = random;
        final DHGenParameterSpec dhGenParams = (DHGenParameterSpec)genParamSpec;
        exponentSize = dhGenParams.getExponentSize();
        primeSize = dhGenParams.getPrimeSize();
     }

    protected AlgorithmParameters engineGenerateParameters()
     {
        try
         {
            // apg.init receives primeSize and the stored random source, so the prime size from
            // init controls the prime used below.
            AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance(strings[ 2 ],LordaraProvider.NAME);
            apg.init(primeSize,random);
            AlgorithmParameters params = apg.generateParameters();
            Class localClass;
            if((localClass = dsaParameterSpecClass) == null)
             {
                try
                 {
                    dsaParameterSpecClass = localClass = Class.forName( strings[ 1 ]);
                 }
                catch(ClassNotFoundException e)
                 {
                    NoClassDefFoundError error = new NoClassDefFoundError();
                    error.initCause(e);
                    throw error;
                 }
             }
            // Only P and G are carried over from the DSA spec; its Q value is not used.
            final DSAParameterSpec dsaParams = (DSAParameterSpec)params.getParameterSpec(localClass);
            // With the defaults this builds a spec for a 1024-bit prime and l = 512.
            DHParameterSpec paramSpec = new DHParameterSpec(dsaParams.getP(),dsaParams.getG(),exponentSize);
            // The DH parameters object is looked up by name in this provider and initialized from
            // the spec just built.
            AlgorithmParameters dhParams = AlgorithmParameters.getInstance(strings[ 3 ],LordaraProvider.NAME);
            dhParams.init(paramSpec);
            return dhParams;
         }
        catch(Exception e)
         {
        	// Any failure, including a missing algorithm or provider, is printed here and the
        	// method returns null instead of throwing.
        	e.printStackTrace();
         }
        return null;
     }

    private int primeSize = 1024;
    private int exponentSize = 512;
    private SecureRandom random;

    /**
     * Messages and names used above at indices 0 to 3; the static initializer assigns four
     * entries.
     */
    private static final String strings[];

    // Decodes the obfuscated message and algorithm name strings; the first character is always decoded
    static
     {
        String decoded[] = new String[ 4 ];
        char chars[] = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            // The key character cycles with period 5 by index; for example, index 6 gives 6 % 5 =
            // 1 and so the 'R' case.
            switch(i % 5)
             {
                case 0: // '\0'
                    key = 'm';
                    break;

                case 1: // '\001'
                    key = 'R';
                    break;

                case 2: // '\002'
                    key = '\002';
                    break;

                case 3: // '\003'
                    key = 'Q';
                    break;

                default:
                    key = 'P';
                    break;
             }
            // XOR with the same key character is self-inverse, so applying the loop twice gives
            // back the input.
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
                    key = 'm';
                    break;

                case 1: // '\001'
                    key = 'R';
                    break;

                case 2: // '\002'
                    key = '\002';
                    break;

                case 3: // '\003'
                    key = 'Q';
                    break;

                default:
                    key = 'P';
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
                    key = 'm';
                    break;

                case 1: // '\001'
                    key = 'R';
                    break;

                case 2: // '\002'
                    key = '\002';
                    break;

                case 3: // '\003'
                    key = 'Q';
                    break;

                default:
                    key = 'P';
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
                    key = 'm';
                    break;

                case 1: // '\001'
                    key = 'R';
                    break;

                case 2: // '\002'
                    key = '\002';
                    break;

                case 3: // '\003'
                    key = 'Q';
                    break;

                default:
                    key = 'P';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 3 ] = (new String(chars)).intern();
        // Assigned once after all four entries are built.
        strings = decoded;
     }
 }
