/*
 * Converts DSA keys to and from key specifications for the security framework. Keys are built from
 * DSA component specs (x or y with p, q, g) or from PKCS#8/X.509 encodings, and exported back into
 * either form. Translation of a foreign DSA key exports it with engineGetKeySpec, then rebuilds it
 * with the matching engineGenerate method. Static state is shared: two lazily cached spec classes
 * and a nine-entry message/class-name table that the static initializer fills at class load,
 * before any method can run. Exceptions are re-wrapped so each method throws only the type its
 * contract declares, with a table entry prefixed to the message.
 */
package com.lordara.provider.crypto.dsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class DSAKeyFactory extends KeyFactorySpi
{
    // Class of the public key spec
    static Class publicKeySpecClass = null;

    // Class of the private key spec
    static Class privateKeySpecClass = null;

    /**
     * Generates a <code>PrivateKey</code> object from the provided key
     * specification.
     * 
     * @param keySpec
     *            the keyspec
     * @return the private key
     * @throws InvalidKeySpecException
     *             if key spec is error
     */
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
    {
        // The key constructors signal rejected components or encodings with InvalidKeyException,
        // which the catch below converts into the InvalidKeySpecException this method declares.
        try
        {
            if (keySpec instanceof DSAPrivateKeySpec)
            {
                DSAPrivateKeySpec ks = (DSAPrivateKeySpec) keySpec;
                // The four values are passed in the order x, p, q, g, which is the argument order
                // the constructor takes.
                return new DSAPrivateKeyImpl(ks.getX(), ks.getP(), ks.getQ(), ks.getG());
            }
            else if (keySpec instanceof PKCS8EncodedKeySpec)
            {
                // The raw encoded bytes go straight to the DSAPrivateKeyImpl constructor; any
                // InvalidKeyException it raises is caught below.
                return new DSAPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec).getEncoded());
            }
            else
            {
                // Any other spec type is rejected here, and so is null, because instanceof is
                // false for null.
                throw new InvalidKeySpecException(strings[5]);
            }
        }
        catch (InvalidKeyException e)
        {
            // The message is the table entry followed by the cause's text; a null cause message
            // appends the literal text "null".
            throw new InvalidKeySpecException(strings[4] + e.getMessage());
        }
    }

    /**
     * Generates a <code>PublicKey</code> object from the provided key
     * specification.
     * 
     * @param keySpec
     *            the keyspec
     * @return the public key
     * @throws InvalidKeySpecException
     *             if key spec is error
     */
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
    {
        try
        {
            // Mirrors engineGeneratePrivate: component spec first, then X.509 encoding, else
            // rejection; null also falls through to the rejection.
            if (keySpec instanceof DSAPublicKeySpec)
            {
                DSAPublicKeySpec ks = (DSAPublicKeySpec) keySpec;
                return new DSAPublicKeyImpl(ks.getY(), ks.getP(), ks.getQ(), ks.getG());
            }
            else if (keySpec instanceof X509EncodedKeySpec)
            {
                return new DSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
            }
            else
            {
                throw new InvalidKeySpecException(strings[5]);
            }
        }
        catch (InvalidKeyException e)
        {
            throw new InvalidKeySpecException(strings[4] + e.getMessage());
        }
    }

    /**
     * Returns a specification (key material) of the given key object in the
     * requested format.
     * 
     * @param keySpec
     *            the key
     * @param classSpec
     *            the requested key spec class
     * @return the key spec
     * @throws InvalidKeySpecException
     *             if key spec is error
     */
    @Override
    protected KeySpec engineGetKeySpec(Key keySpec, Class classSpec) throws InvalidKeySpecException
    {
        // Only ClassNotFoundException from the two Class.forName lookups is caught; other failures
        // propagate unchanged.
        try
        {
            Class pubKeySpecClass;
            Class encodedKeySpecClass;

            // Both key kinds resolve the same two classes, so the key kind only decides which spec
            // is built further down. A key that is neither kind, or null, is rejected.
            if (keySpec instanceof DSAPublicKey)
            {
                pubKeySpecClass = Class.forName(strings[7]);
                encodedKeySpecClass = Class.forName(strings[6]);
            }
            else if (keySpec instanceof DSAPrivateKey)
            {
                pubKeySpecClass = Class.forName(strings[7]);
                encodedKeySpecClass = Class.forName(strings[6]);
            }
            else
            {
                throw new InvalidKeySpecException(strings[5]);
            }

            // isAssignableFrom is true when classSpec is the resolved class or a subtype of it; a
            // null classSpec makes this call throw NullPointerException.
            if (pubKeySpecClass.isAssignableFrom(classSpec))
            {
                if (keySpec instanceof DSAPublicKey)
                {
                    DSAPublicKey key = (DSAPublicKey) keySpec;
                    // The domain values p, q and g come from the key's DSAParams, so the returned
                    // spec carries the full parameter set, not just the key value.
                    DSAParams params = key.getParams();
                    return new DSAPublicKeySpec(key.getY(), params.getP(), params.getQ(),
                            params.getG());
                }
                else
                {
                    DSAPrivateKey key = (DSAPrivateKey) keySpec;
                    DSAParams params = key.getParams();
                    return new DSAPrivateKeySpec(key.getX(), params.getP(), params.getQ(),
                            params.getG());
                }
            }
            else if (encodedKeySpecClass.isAssignableFrom(classSpec))
            {
                // Within the encoded branch, private keys are wrapped as PKCS#8 and public keys as
                // X.509, both from the key's getEncoded bytes.
                return keySpec instanceof DSAPrivateKey ? new PKCS8EncodedKeySpec(keySpec.getEncoded())
                        : new X509EncodedKeySpec(keySpec.getEncoded());
            }
            else
            {
                throw new InvalidKeySpecException(strings[5]);
            }
        }
        catch (ClassNotFoundException e)
        {
            // A class that cannot be loaded is reported as an invalid spec request, prefixed with
            // table entry 8.
            throw new InvalidKeySpecException(strings[8] + e.getMessage());
        }
    }

    /**
     * Translates a key object, whose provider may be unknown or potentially
     * untrusted, into a key object of this factory.
     * 
     * @param key
     *            the key
     * @return the key
     * @exception InvalidKeyException
     *                incorrect key
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException
    {
        try
        {
            // The public interface is tested first, so a key implementing both DSA interfaces
            // takes the public path.
            if (key instanceof DSAPublicKey)
            {
                if (key instanceof DSAPublicKeyImpl)
                {
                    // The same object is handed back; no new key is built.
                    return key; // This key belongs to DSAKeyFactory. We can
                                // return this key.
                }

                // Convert the input key to a key spec, and then generate
                // a DSAPublicKeyImpl from it.
                Class c = null;
                // The spec class is resolved once and cached in a static field shared by all
                // instances; later calls skip the lookup.
                if (publicKeySpecClass == null)
                {
                    try
                    {
                        c = Class.forName(strings[1]);
                    }
                    catch (ClassNotFoundException e)
                    {
                        // The method may only throw InvalidKeyException, so a missing class is
                        // raised as an Error that keeps the original exception as its cause.
                        NoClassDefFoundError ncdfe = new NoClassDefFoundError();
                        ncdfe.initCause(e);
                        throw ncdfe;
                    }
                    publicKeySpecClass = c;
                }
                // The cast holds only when engineGetKeySpec returns a DSAPublicKeySpec, that is,
                // when the cached class passes its pubKeySpecClass test. An encoded spec here
                // would throw ClassCastException.
                KeySpec keySpec = engineGetKeySpec(key, publicKeySpecClass);
                return engineGeneratePublic((DSAPublicKeySpec) keySpec);
            }
            else if (key instanceof DSAPrivateKey)
            {
                if (key instanceof DSAPublicKeyImpl)
                {
                    return key;
                }

                // Convert the input key to a key spec, and then generate
                // a DSAPrivateKeyImpl from it.
                Class c = null;
                // Same lazy, cached lookup as the public path, using table entry 3 and its own
                // static field.
                if (privateKeySpecClass == null)
                {
                    try
                    {
                        c = Class.forName(strings[3]);
                    }
                    catch (ClassNotFoundException e)
                    {
                        NoClassDefFoundError ncdfe = new NoClassDefFoundError();
                        ncdfe.initCause(e);
                        throw ncdfe;
                    }
                    privateKeySpecClass = c;
                }
                // Round trip for private keys: export to the cached spec class, then rebuild
                // through engineGeneratePrivate, with the same cast requirement as the public
                // path.
                KeySpec keySpec = engineGetKeySpec(key, privateKeySpecClass);
                return engineGeneratePrivate((DSAPrivateKeySpec) keySpec);
            }
            else
            {
                // Keys implementing neither DSA interface are rejected with table entry 0.
                throw new InvalidKeyException(strings[0]);
            }
        }
        catch (InvalidKeySpecException e)
        {
            // An InvalidKeySpecException from either the export or the rebuild step surfaces as
            // InvalidKeyException, prefixed with table entry 2.
            throw new InvalidKeyException(strings[2] + e.getMessage());
        }
    }

    // Encrypted string table
    private static final String strings[];
    /**
     * Runs once at class initialization and fills all nine table entries. Each entry is an
     * independent copy of the same character transform, so every method can index the table
     * freely.
     */
    static
    {
        String as[] = new String[9];
        char ac[] = "".toCharArray();
        if (ac.length <= 1 || ac.length > 0)
        {
            int i = 0;
            do
            {
                int k;
                char c1 = ac[i];
                k = i % 5;
                // Each character is XORed with a key chosen by its position modulo 5: 0→73, 1→109,
                // 2→38, 3→69, 4→13. For example, index 7 gives 7 % 5 = 2, so that character is
                // XORed with 38.
                ac[i] = (char) (c1 ^ (k == 0 ? 73 : k != 1 ? k != 2 ? k != 3 ? 13 : 69 : 38 : 109));
                i++;
            }
            while (ac.length > i);
        }
        as[0] = (new String(ac)).intern();
        char ac1[] = "".toCharArray();
        if (ac1.length <= 1 || ac1.length > 0)
        {
            int j = 0;
            do
            {
                int l;
                char c2 = ac1[j];
                l = j % 5;
                ac1[j] = (char) (c2 ^ (l == 0 ? 73 : l != 1 ? l != 2 ? l != 3 ? 13 : 69 : 38 : 109));
                j++;
            }
            while (ac1.length > j);
        }
        as[1] = (new String(ac1)).intern();
        char ac2[] = "".toCharArray();
        if (ac2.length <= 1 || ac2.length > 0)
        {
            int k = 0;
            do
            {
                int i1;
                char c3 = ac2[k];
                i1 = k % 5;
                ac2[k] = (char) (c3 ^ (i1 == 0 ? 73 : i1 != 1 ? i1 != 2 ? i1 != 3 ? 13 : 69 : 38 : 109));
                k++;
            }
            while (ac2.length > k);
        }
        as[2] = (new String(ac2)).intern();
        char ac3[] = "".toCharArray();
        if (ac3.length <= 1 || ac3.length > 0)
        {
            int l = 0;
            do
            {
                int j1;
                char c4 = ac3[l];
                j1 = l % 5;
                ac3[l] = (char) (c4 ^ (j1 == 0 ? 73 : j1 != 1 ? j1 != 2 ? j1 != 3 ? 13 : 69 : 38 : 109));
                l++;
            }
            while (ac3.length > l);
        }
        as[3] = (new String(ac3)).intern();
        char ac4[] = "".toCharArray();
        if (ac4.length <= 1 || ac4.length > 0)
        {
            int i1 = 0;
            do
            {
                int k1;
                char c5 = ac4[i1];
                k1 = i1 % 5;
                ac4[i1] = (char) (c5 ^ (k1 == 0 ? 73 : k1 != 1 ? k1 != 2 ? k1 != 3 ? 13 : 69 : 38 : 109));
                i1++;
            }
            while (ac4.length > i1);
        }
        as[4] = (new String(ac4)).intern();
        char ac5[] = "".toCharArray();
        if (ac5.length <= 1 || ac5.length > 0)
        {
            int j1 = 0;
            do
            {
                int l1;
                char c6 = ac5[j1];
                l1 = j1 % 5;
                ac5[j1] = (char) (c6 ^ (l1 == 0 ? 73 : l1 != 1 ? l1 != 2 ? l1 != 3 ? 13 : 69 : 38 : 109));
                j1++;
            }
            while (ac5.length > j1);
        }
        as[5] = (new String(ac5)).intern();
        char ac6[] = "".toCharArray();
        if (ac6.length <= 1 || ac6.length > 0)
        {
            int k1 = 0;
            do
            {
                int i2;
                char c7 = ac6[k1];
                i2 = k1 % 5;
                ac6[k1] = (char) (c7 ^ (i2 == 0 ? 73 : i2 != 1 ? i2 != 2 ? i2 != 3 ? 13 : 69 : 38 : 109));
                k1++;
            }
            while (ac6.length > k1);
        }
        as[6] = (new String(ac6)).intern();
        char ac7[] = "".toCharArray();
        if (ac7.length <= 1 || ac7.length > 0)
        {
            int l1 = 0;
            do
            {
                int j2;
                char c8 = ac7[l1];
                j2 = l1 % 5;
                ac7[l1] = (char) (c8 ^ (j2 == 0 ? 73 : j2 != 1 ? j2 != 2 ? j2 != 3 ? 13 : 69 : 38 : 109));
                l1++;
            }
            while (ac7.length > l1);
        }
        as[7] = (new String(ac7)).intern();
        char ac8[] = "".toCharArray();
        if (ac8.length <= 1 || ac8.length > 0)
        {
            int i2 = 0;
            do
            {
                int k2;
                char c9 = ac8[i2];
                k2 = i2 % 5;
                ac8[i2] = (char) (c9 ^ (k2 == 0 ? 73 : k2 != 1 ? k2 != 2 ? k2 != 3 ? 13 : 69 : 38 : 109));
                i2++;
            }
            while (ac8.length > i2);
        }
        as[8] = (new String(ac8)).intern();
        // The final field is assigned only after all nine entries exist, so no method can see a
        // partly filled table.
        strings = as;
    }
}
