/*
 * Computes a password-based MAC by deriving a key from a password with PBKDF2 and handing all MAC
 * work to a Mac obtained from the Lordara provider. _engineInit checks the key and parameters,
 * derives dkLen bytes, turns them into a SecretKey for the named algorithm, and creates and
 * initializes the inner Mac held in the mac field. The update, doFinal, length and reset methods
 * only forward to that field, so init must run before any of them.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

/**
 * This is an implementation for the PBMAC definition given by PKCS #5.
 * It is one way function aims to check integrity of data. This PBMAC is
 * parameterized key derivation functions(PBKDF) and underlying HMAC.
 * <p>
 * PBMAC1 ::= SEQUENCE {
 *             keyDerivationFunc AlgorithmIdentifier {{PBMAC1-KDFs}},
 *             messageAuthScheme AlgorithmIdentifier {{PBMAC1-MACs}} }
 * </p>
 */
public class PBMAC1 extends MacSpi {

    /**
     * Inner Mac, replaced by each successful init; it stays null until then, so every forwarding
     * method depends on an earlier init.
     */
    Mac mac;

    @Override
    protected void _engineUpdate(byte input) {
        mac.update(input);
    }

    @Override
    protected void _engineUpdate(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    @Override
    protected byte[] _engineDoFinal() {
        return mac.doFinal();
    }

    @Override
    protected int _engineGetMacLength() {
        return mac.getMacLength();
    }

    @Override
    protected void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Only a PBEKey carries the password PBKDF2 needs, so any other key is rejected before
        // derivation starts.
        if (!(key instanceof PBEKey)) {
            throw new InvalidKeyException(messages[1]);
        }
        if (!(params instanceof PBMAC1ParameterSpec)) {
            throw new InvalidKeyException(messages[0]);
        }

        PBMAC1ParameterSpec pbmacParamSpec = (PBMAC1ParameterSpec) params;
        PBEParameterSpec pbeParamSpec = pbmacParamSpec.getPBEParameterSpec();
        AlgorithmParameterSpec macParamSpec =
                pbmacParamSpec.getMacParameterSpec();
        // dkLen is passed to PBKDF2 and fixes the derived key size; for example, 32 yields a
        // 32-byte MAC key.
        int dkLen = pbmacParamSpec.getDkLen();
        // The same name serves as the key algorithm, the factory lookup and the Mac lookup, so all
        // three must accept it in this provider.
        String algoName = pbmacParamSpec.getAlgorithm();

        // (1) Apply the key derivation function (PBKDF2) to the password
        try {
            byte[] dKey =
                    new PBKDF2((PBEKey) key, pbeParamSpec, dkLen).process();
            // (2) Convert to a HMAC(algorithm should be HMAC's name)
            SecretKeySpec spec = new SecretKeySpec(dKey, algoName);
            SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance(algoName, LordaraProvider.NAME);
            // (3) generate SecretKey from SecretKeySpec
            SecretKey secretKey = keyFactory.generateSecret(spec);
            // (4) MAC initialize
            mac = Mac.getInstance(algoName, LordaraProvider.NAME);
            // A null MAC spec means the Mac is initialized with the key alone; otherwise the spec
            // is passed through unchanged.
            if (macParamSpec == null) {
                mac.init(secretKey);
            }
            else
                mac.init(secretKey, macParamSpec);
        }
        catch (NoSuchAlgorithmException e) {
            // Lookup and key-spec failures are rewrapped so callers see only the declared init
            // exceptions, keeping just the cause's text.
            throw new InvalidAlgorithmParameterException(e.toString());
        }
        catch (NoSuchProviderException e) {
            throw new InvalidAlgorithmParameterException(e.toString());
        }
        catch (InvalidKeySpecException e) {
            throw new InvalidAlgorithmParameterException(e.toString());
        }

    }

    @Override
    protected void _engineReset() {
        mac.reset();
    }

    // Message strings are stored XOR-encoded with a repeating 5-char key
    private static String decode(String encoded) {
        // Each character is XORed with a key value chosen by its position mod 5; index 7, for
        // example, uses the third key value.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int keyIndex = i % 5;
            int keyChar = keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 73 : 80 : 92 : 4 : 104;
            chars[i] = (char) (chars[i] ^ keyChar);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class load; index 1 is the wrong-key message and index 0 the wrong-parameter
     * message.
     */
    private static final String[] messages = { decode(""),
            decode("") };
}
// ----- end of PBMAC1.java ----------------------------------------
