/*
 * Converts between Diffie-Hellman key objects and key specs for the JCA key factory layer.
 * engineGeneratePrivate and engineGeneratePublic build DHPrivateKeyImpl or DHPublicKeyImpl in one
 * of two ways: from the numeric values (x or y with prime p and base g), or from PKCS#8 or X.509
 * encoded bytes. engineGetKeySpec works in the other direction, from a key to a spec. The four
 * static Class fields are shared by all instances and stay null until engineGetKeySpec first needs
 * them; Class.forName fills them and later calls reuse them. Every message and class name is read
 * by index from the strings array, which the static initializer fills before any method can run.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.AutoJCE;

import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyFactory extends KeyFactorySpi
 {
    /**
     * Cached spec classes matched in engineGetKeySpec, each null until its first lookup. Writes
     * are not synchronized, so two threads racing here may both run Class.forName, and each stores
     * the class it loaded.
     */
    static Class publicKeySpecClass;
    static Class x509KeySpecClass;
    static Class privateKeySpecClass;
    static Class pkcs8KeySpecClass;

    /**
     * Accepts a DHPrivateKeySpec or a PKCS8EncodedKeySpec. A DHPrivateKeySpec is first converted
     * by AutoJCE.toJCEX and cast to the cryptox subtype, which must extend the javax spec for the
     * assignment to compile, before x, p and g are read. For a PKCS8EncodedKeySpec,
     * DHPrivateKeyImpl parses the encoded bytes itself.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
      throws InvalidKeySpecException
     {
        // Everything inside this try, including a ClassCastException from the conversion and any
        // parse error in DHPrivateKeyImpl, ends in an InvalidKeySpecException with the strings[5]
        // message, so callers see the same exception whichever step failed.
        try
         {
            if(keySpec instanceof DHPrivateKeySpec)
             {
                DHPrivateKeySpec dhKeySpec = (com.lordara.cryptox.spec.DHPrivateKeySpec)AutoJCE.toJCEX(keySpec);
                return new DHPrivateKeyImpl(dhKeySpec.getX(),dhKeySpec.getP(),dhKeySpec.getG());
             }
            else if(keySpec instanceof PKCS8EncodedKeySpec)
             {
                return new DHPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
             }
            else
             {
                // Thrown inside the try, so the catch below replaces it with a new exception
                // carrying the same message.
                throw new InvalidKeySpecException(strings[ 5 ]);
             }
         }
        catch(Exception e)
         {
            throw new InvalidKeySpecException(strings[ 5 ]);
         }
     }

    /**
     * Mirrors engineGeneratePrivate for public keys: a DHPublicKeySpec yields y, p and g after the
     * same AutoJCE conversion, and an X509EncodedKeySpec passes its bytes to DHPublicKeyImpl.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
      throws InvalidKeySpecException
     {
        try
         {
            if(keySpec instanceof DHPublicKeySpec)
             {
                DHPublicKeySpec dhKeySpec = (com.lordara.cryptox.spec.DHPublicKeySpec)AutoJCE.toJCEX(keySpec);
                return new DHPublicKeyImpl(dhKeySpec.getY(),dhKeySpec.getP(),dhKeySpec.getG());
             }
            else if(keySpec instanceof X509EncodedKeySpec)
             {
                return new DHPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
             }
            else
             {
                // Like the private branch, this throw is caught below and rethrown with the same
                // strings[5] message.
                throw new InvalidKeySpecException(strings[ 5 ]);
             }
         }
        catch(Exception e)
         {
            throw new InvalidKeySpecException(strings[ 5 ]);
         }
     }

    /**
     * Picks the branch by key interface and then tests the requested class, numeric spec first and
     * encoded spec second. For a public key, a class assignable to the strings[1] class gets y, p
     * and g; otherwise a class assignable to the strings[2] class gets the X.509 bytes. Private
     * keys follow the same order with strings[0] and strings[3].
     */
    protected KeySpec engineGetKeySpec(Key key,Class keySpecClass)
      throws InvalidKeySpecException
     {
        if(key instanceof DHPublicKey)
         {
            Class localClass;

            // Reads the cache into a local once, so the isAssignableFrom test below uses the class
            // just looked up even if another thread writes the field in between.
            if((localClass = publicKeySpecClass) == null)
             {
                try
                 {
                    publicKeySpecClass = localClass = Class.forName( strings[ 1 ]);
                 }
                catch(ClassNotFoundException e)
                 {
                    // A class that cannot be loaded is treated as a setup error, not a bad
                    // argument. It leaves as NoClassDefFoundError with the ClassNotFoundException
                    // as cause, instead of as InvalidKeySpecException.
                    NoClassDefFoundError error = new NoClassDefFoundError();
                    error.initCause(e);
                    throw error;
                 }
             }

            // isAssignableFrom is true when keySpecClass is the cached class or one of its
            // subclasses, so a caller may ask for a narrower spec type and still match.
            if(localClass.isAssignableFrom(keySpecClass))
             {
                DHPublicKey pk = (DHPublicKey)key;
                // p and g come from the key's own parameter spec, so the returned spec carries
                // exactly the parameters the key was built with.
                DHParameterSpec paramSpec = pk.getParams();
                return new com.lordara.cryptox.spec.DHPublicKeySpec(pk.getY(),paramSpec.getP(),paramSpec.getG());
             }

            if((localClass = x509KeySpecClass) == null)
             {
                try
                 {
                    x509KeySpecClass = localClass = Class.forName( strings[ 2 ]);
                 }
                catch(ClassNotFoundException e)
                 {
                    NoClassDefFoundError error = new NoClassDefFoundError();
                    error.initCause(e);
                    throw error;
                 }
             }

            if(localClass.isAssignableFrom(keySpecClass))
             {
                // The key's existing encoding is wrapped unchanged; nothing is re-encoded here.
                return new X509EncodedKeySpec(key.getEncoded());
             }
         }
        else if(key instanceof DHPrivateKey)
         {
            Class localClass;

            if((localClass = privateKeySpecClass) == null)
             {
                try
                 {
                    privateKeySpecClass = localClass = Class.forName( strings[ 0 ]);
                 }
                catch(ClassNotFoundException e)
                 {
                    NoClassDefFoundError error = new NoClassDefFoundError();
                    error.initCause(e);
                    throw error;
                 }
             }

            // Same numeric-first order as the public branch: the strings[0] class is tested before
            // the PKCS#8 class.
            if(localClass.isAssignableFrom(keySpecClass))
             {
                DHPrivateKey pk = (DHPrivateKey)key;
                DHParameterSpec paramSpec = pk.getParams();
                return new com.lordara.cryptox.spec.DHPrivateKeySpec(pk.getX(),paramSpec.getP(),paramSpec.getG());
             }
            if((localClass = pkcs8KeySpecClass) == null)
             {
                try
                 {
                    pkcs8KeySpecClass = localClass = Class.forName( strings[ 3 ]);
                 }
                catch(ClassNotFoundException e)
                 {
                    NoClassDefFoundError error = new NoClassDefFoundError();
                    error.initCause(e);
                    throw error;
                 }
             }

            if(localClass.isAssignableFrom(keySpecClass))
             {
                // Wraps the private key's own encoding as PKCS#8 without re-encoding it.
                return new PKCS8EncodedKeySpec(key.getEncoded());
             }
         }
        // Reached for keys that implement neither DH interface, and for requested classes that
        // pass neither test in the key's branch.
        throw new InvalidKeySpecException(strings[ 4 ]);
     }

    protected Key engineTranslateKey(Key key)
     {
        return null;
     }

    /**
     * Messages and class names used above at indices 0 to 5. The static initializer assigns the
     * array once, with six entries.
     */
    private static final String strings[];

    // Decodes the obfuscated message and class name strings; the first character is always decoded
    static
     {
        String decoded[] = new String[ 6 ];
        char chars[] = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            // The key character cycles with period 5 by index; for example, index 7 gives 7 % 5 =
            // 2 and so the 'b' case.
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '"';
                    break;

                case 1: // '\001'
                    key = '+';
                    break;

                case 2: // '\002'
                    key = 'b';
                    break;

                case 3: // '\003'
                    key = '*';
                    break;

                default:
                    key = '\004';
                    break;
             }
            // XOR with the same key character is its own inverse, so running this loop over its
            // own output restores the input.
            chars[ i ] = (char)(c ^ key);
         }

        // intern returns the pooled canonical String, so an equal literal elsewhere is the same
        // object.
        decoded[ 0 ] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0,length = chars.length;i == 0 || i < length;i++)
         {
            char c = chars[ i ];
            char key;
            switch(i % 5)
             {
                case 0: // '\0'
                    key = '"';
                    break;

                case 1: // '\001'
                    key = '+';
                    break;

                case 2: // '\002'
                    key = 'b';
                    break;

                case 3: // '\003'
                    key = '*';
                    break;

                default:
                    key = '\004';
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
                    key = '"';
                    break;

                case 1: // '\001'
                    key = '+';
                    break;

                case 2: // '\002'
                    key = 'b';
                    break;

                case 3: // '\003'
                    key = '*';
                    break;

                default:
                    key = '\004';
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
                    key = '"';
                    break;

                case 1: // '\001'
                    key = '+';
                    break;

                case 2: // '\002'
                    key = 'b';
                    break;

                case 3: // '\003'
                    key = '*';
                    break;

                default:
                    key = '\004';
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
                    key = '"';
                    break;

                case 1: // '\001'
                    key = '+';
                    break;

                case 2: // '\002'
                    key = 'b';
                    break;

                case 3: // '\003'
                    key = '*';
                    break;

                default:
                    key = '\004';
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
                    key = '"';
                    break;

                case 1: // '\001'
                    key = '+';
                    break;

                case 2: // '\002'
                    key = 'b';
                    break;

                case 3: // '\003'
                    key = '*';
                    break;

                default:
                    key = '\004';
                    break;
             }
            chars[ i ] = (char)(c ^ key);
         }

        decoded[ 5 ] = (new String(chars)).intern();
        // Assigned only after all six entries are built, so the final field is set exactly once
        // with a complete array.
        strings = decoded;
     }
 }
