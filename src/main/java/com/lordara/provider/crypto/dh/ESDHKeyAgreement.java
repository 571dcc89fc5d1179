/*
 * Turns the raw Diffie-Hellman shared secret from the parent class into a key of keyLength bytes
 * for a named algorithm. engineInit must run first, taking the algorithm name, key length and
 * optional user keying material from an ESDHParameter. engineGenerateSecret then hashes the secret
 * with a DER-encoded OtherInfo once per 20-byte block, with the counter starting at 1, and
 * truncates the joined blocks.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.OIDDictionary;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

public class ESDHKeyAgreement extends DHKeyAgreement
{
    private byte[]              userKeyMaterial;
    private String              algorithm;
    /**
     * Derived key length in bytes; 24 until engineInit replaces it.
     */
    private int                 keyLength = 192 / 8;

    private static final String[] strings;
    static {
        // each string is masked with a repeating five-character XOR key
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int pos = i % 5;
                cs[i] = (char) (cs[i]
                        ^ (pos != 0 ? (pos != 1
                                ? (pos != 2 ? (pos != 3 ? 113 : 124) : 63)
                                : 75) : 76));
            }
            decoded[n] = new String(cs).intern();
        }
        strings = decoded;
    }

    // ----------------------------------- Table of Methods ------------------------------------------
    protected void engineInit(Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        if (!(params instanceof ESDHParameter))
            throw new InvalidAlgorithmParameterException(strings[3]);

        if (params != null) {
            ESDHParameter ps = (ESDHParameter) params;
            algorithm = ps.getAlgorithm();

            keyLength = ps.getKeyLength();

            // A null UKM keeps any material from an earlier engineInit.
            if (ps.getUKM() != null) {
                userKeyMaterial = ps.getUKM();
            }
        }

        super.engineInit(key, random);
    }

    protected byte[] engineGenerateSecret()
    {
        int errors = KeySpecificInfo.counterError;
        byte[] result = null;
        byte[] sharedSecret = super.engineGenerateSecret();

        // An unknown or unset algorithm name stops derivation with IllegalStateException.
        String oidString = OIDDictionary.getOIDbyName(algorithm);

        if (oidString == null)
            throw new IllegalStateException(strings[2]);

        // Blocks of 20 bytes are rounded up, plus one for the exclusive loop bound: for 24 bytes,
        // (24 + 19) / 20 + 1 = 3, so counters 1 and 2 fill 40 bytes and the first 24 are kept; a
        // length of 0 yields an empty key.
        int maxIteration = (keyLength + 19) / 20 + 1;

        byte[] temp = new byte[(maxIteration - 1) * 20];

        for (int i = 1; i < maxIteration; i++) {
            byte[] hash = null;
            KeySpecificInfo key = new KeySpecificInfo();

            key.setAlgorithm(oidString);

            key.setCounter(new BigInteger(Integer.toString(i)));

            OtherInfo other = new OtherInfo();

            other.setKeyInfo(key);

            if (userKeyMaterial != null)
                other.setPartyAInfo(userKeyMaterial);

            // The key size in bits, 192 for 24 bytes, is bound into every block.
            other.setSuppPubInfo(new BigInteger(Integer.toString(keyLength * 8)));

            try {
                byte[] encode = other.getEncoded();

                MessageDigest md = MessageDigest.getInstance(strings[0],
                        strings[1]);

                md.update(sharedSecret);
                md.update(encode);

                hash = md.digest();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Takes exactly 20 digest bytes; if the digest step failed, hash is still null and
            // this call throws NullPointerException.
            System.arraycopy(hash, 0, temp, (i - 1) * 20, 20);

            if (errors != 0)
                break;
        }

        result = Arrays.copyOf(temp, keyLength);

        return result;
    }
}
