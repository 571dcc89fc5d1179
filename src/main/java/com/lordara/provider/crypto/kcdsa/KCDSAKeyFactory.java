/*
 * Converts between KCDSA key objects and key specs: component specs that hold x, y, p, q and g,
 * and PKCS#8 or X.509 encoded specs. The static initializer looks up four Class objects by name.
 * _engineGetKeySpec checks the requested spec class against them with isAssignableFrom.
 * _engineTranslateKey combines the other two directions: it asks _engineGetKeySpec for a component
 * spec and passes it to the matching generate method. Every method takes its error text from one
 * shared message table.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec;
import com.lordara.provider.crypto.spec.KCDSAPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KCDSAKeyFactory extends KeyFactorySpi {
    /**
     * Messages by index: 0 is an unsupported spec or key type, 1 is the prefix when a key
     * constructor rejects its input, 2 is the prefix when translation fails, and 3 is a key that
     * is neither a KCDSA public nor a private key.
     */
    private static final String[] errorMessages = { 
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };
    
    /**
     * Each lookup fills the Cache field first, then copies it into the plain field that the
     * methods below read.
     */
    static Class publicKeyClassCache, publicKeyClass;
    static Class privateKeyClassCache, privateKeyClass;
    static Class x509SpecClassCache, x509SpecClass;
    static Class pkcs8SpecClassCache, pkcs8SpecClass;

    static {
        // In a freshly loaded class the Cache fields are still null, so each name is looked up
        // once here. A missing class becomes a NoClassDefFoundError that carries the cause, and
        // that error aborts loading of this class.
        if (KCDSAKeyFactory.publicKeyClassCache == null) {
            try {
                KCDSAKeyFactory.publicKeyClassCache = Class.forName(decodeString(prepareChars("")));
            }
            catch (ClassNotFoundException e) {
                throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
            }
        }
        KCDSAKeyFactory.publicKeyClass = KCDSAKeyFactory.publicKeyClassCache;
       
        if (KCDSAKeyFactory.privateKeyClassCache == null) {
            try {
            	KCDSAKeyFactory.privateKeyClassCache = Class.forName(decodeString(prepareChars("")));
            }
            catch (ClassNotFoundException e) {
                throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
            }
        }
        KCDSAKeyFactory.privateKeyClass = KCDSAKeyFactory.privateKeyClassCache;

        if (KCDSAKeyFactory.x509SpecClassCache == null) {
            try {
                KCDSAKeyFactory.x509SpecClassCache = Class.forName(decodeString(prepareChars("")));
            }
            catch (ClassNotFoundException e) {
                throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
            }
        }
        KCDSAKeyFactory.x509SpecClass = KCDSAKeyFactory.x509SpecClassCache;

        if (KCDSAKeyFactory.pkcs8SpecClassCache == null) {
            try {
                KCDSAKeyFactory.pkcs8SpecClassCache = Class.forName(decodeString(prepareChars("")));
            }
            catch (ClassNotFoundException e) {
                throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
            }
        }
        KCDSAKeyFactory.pkcs8SpecClass = KCDSAKeyFactory.pkcs8SpecClassCache;
    
    }

    /**
     * XORs each char in place with a key chosen by position mod 5 (14, 9, 16, 42, 125); index 6,
     * for example, uses key 9. The argument array itself is changed, and the interned result is
     * returned.
     */
    private static String decodeString(char[] s) {
        int loop = 0;
        int length = s.length;
        do {
            int n;
            switch (loop % 5) {
            case 0: {
                n = 14;
                break;
            }
            case 1: {
                n = 9;
                break;
            }
            case 2: {
                n = 16;
                break;
            }
            case 3: {
                n = 42;
                break;
            }
            default: {
                n = 125;
                break;
            }
            }
            s[loop++] ^= (char)n;
        } while (loop < length);
        return new String(s).intern();
    }

    /**
     * Arrays of two or more chars are returned unchanged. A one-char array is XORed with '}' (125)
     * here, and then with 14 at index 0 in decodeString.
     */
    private static char[] prepareChars(final String s) {
        char[] charArrayForXor = s.toCharArray();
        int length;
        // an empty input never leaves this loop
        do {
            length = charArrayForXor.length;
            if (length >= 2) {
                return charArrayForXor;
            }
        } while (length == 0);
        charArrayForXor[0] ^= '}';
        return charArrayForXor;
    }

    /**
     * Accepts a component spec or a PKCS#8 encoded spec. The InvalidKeySpecException thrown for
     * any other spec type is not an InvalidKeyException, so it passes through the catch unchanged.
     * A failure in the key constructor is rethrown with message 1 followed by the original text.
     */
    protected PrivateKey _engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        PrivateKey privateKey;
        try {
            if (keySpec instanceof KCDSAPrivateKeySpec) {
                KCDSAPrivateKeySpec privateKeySpec = (KCDSAPrivateKeySpec)keySpec;
                privateKey = new KCDSAPrivateKeyImpl(privateKeySpec.getX(), privateKeySpec.getY(), privateKeySpec.getP(), privateKeySpec.getQ(), privateKeySpec.getG());
            }
            else {
                if (!(keySpec instanceof PKCS8EncodedKeySpec)) {
                    throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[0]);
                }
                privateKey = new KCDSAPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
            }
        }
        catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[1] + e.getMessage());
        }
        return privateKey;
    }

    /**
     * Follows the private path, but for public keys: it takes y, p, q and g, or X.509 encoded
     * bytes.
     */
    protected PublicKey _engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        PublicKey publicKey;
        try {
            if (keySpec instanceof KCDSAPublicKeySpec) {
                KCDSAPublicKeySpec publicKeySpec = (KCDSAPublicKeySpec)keySpec;
                publicKey = new KCDSAPublicKeyImpl(publicKeySpec.getY(), publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
            }
            else {
                if (!(keySpec instanceof X509EncodedKeySpec)) {
                    throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[0]);
                }
                publicKey = new KCDSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
            }
        }
        catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[1] + e.getMessage());
        }
        return publicKey;
    }

    /**
     * Public keys are tested before private ones. For each, the component spec class is tried
     * before the encoded one, so a specClass that matches both gets the component form. Any other
     * key type, or a spec class matching neither, raises message 0.
     */
    protected KeySpec _engineGetKeySpec(Key key, Class specClass) throws InvalidKeySpecException {
        if (key instanceof KCDSAPublicKey) {
            if (KCDSAKeyFactory.publicKeyClass.isAssignableFrom(specClass)) {
                KCDSAPublicKey kCDSAPublicKey = (KCDSAPublicKey)key;
                KCDSAParams dsaParams = kCDSAPublicKey.getParams();
                return new KCDSAPublicKeySpec(kCDSAPublicKey.getY(), dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());
            }
            if (!KCDSAKeyFactory.x509SpecClass.isAssignableFrom(specClass)) {
                throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[0]);
            }
            // The encoded spec wraps whatever getEncoded returns for this key.
            return new X509EncodedKeySpec(key.getEncoded());
        }
        else {
            if (!(key instanceof KCDSAPrivateKey)) {
                throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[0]);
            }
            if (KCDSAKeyFactory.privateKeyClass.isAssignableFrom(specClass)) {
                KCDSAPrivateKey kCDSAPrivateKey = (KCDSAPrivateKey)key;
                KCDSAParams kCDSAParams = kCDSAPrivateKey.getParams();
                return new KCDSAPrivateKeySpec(kCDSAPrivateKey.getX(), kCDSAPrivateKey.getY(), kCDSAParams.getP(), kCDSAParams.getQ(), kCDSAParams.getG());
            }
            if (!KCDSAKeyFactory.pkcs8SpecClass.isAssignableFrom(specClass)) {
                throw new InvalidKeySpecException(KCDSAKeyFactory.errorMessages[0]);
            }
            return new PKCS8EncodedKeySpec(key.getEncoded());
        }
    }

    /**
     * A key that is already one of the Impl classes comes back as the same object. Other KCDSA
     * keys are rebuilt from their components.
     */
    protected Key _engineTranslateKey(Key key) throws InvalidKeyException {
        if (!(key instanceof KCDSAPublicKey)) {
            if (!(key instanceof KCDSAPrivateKey)) {
                throw new InvalidKeyException(KCDSAKeyFactory.errorMessages[3]);
            }
         
            if (key instanceof KCDSAPrivateKeyImpl) {
                return key;
            }
            try {
				// Passing privateKeyClass as specClass always selects the component branch,
				// because every class is assignable from itself. That makes the cast to
				// KCDSAPrivateKeySpec hold. Spec failures are rethrown as InvalidKeyException with
				// the message 2 prefix.
				return this._engineGeneratePrivate((KCDSAPrivateKeySpec)this._engineGetKeySpec(key, KCDSAKeyFactory.privateKeyClass));
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException(KCDSAKeyFactory.errorMessages[2] + e.getMessage());
			}
        }
        else {
            if (key instanceof KCDSAPublicKeyImpl) {
                return key;
            }
            try {
				// For the same reason, this request returns a KCDSAPublicKeySpec, which
				// _engineGeneratePublic then turns into a new KCDSAPublicKeyImpl.
				return this._engineGeneratePublic((KCDSAPublicKeySpec)this._engineGetKeySpec(key, KCDSAKeyFactory.publicKeyClass));
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException(KCDSAKeyFactory.errorMessages[2] + e.getMessage());
			}
        }
    }
}
