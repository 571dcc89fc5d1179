/*
 * Represents a Diffie-Hellman public key as the public value y plus group parameters p, g and
 * private-value length l. It is built from those numbers or by parsing an encoded public-key-info
 * structure, whose parameter block goes through the provider's AlgorithmParameters and whose key
 * bits hold y as a DER INTEGER. getEncoded reverses that path, rebuilding keyInfo on its first
 * call and reusing it afterwards.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

public final class DHPublicKeyImpl implements DHPublicKey
{
    /**
     * Filled by the byte-array constructor and rebuilt by getEncoded, which then reuses it.
     */
    private PublicKeyInfo keyInfo;
    
    private BigInteger    y;
    private DHParameterSpec    params;

    /**
     * Static, so the class loaded by the first byte-array constructor is reused by every later
     * instance.
     */
    static Class paramSpecClass;

    /**
     * True means the next getEncoded must rebuild keyInfo from params and y; getEncoded clears it
     * after a successful build.
     */
    private boolean initialized = false;

    // --------------------------------- Constant Declaration ---------------------------------------------	
    private static final String[] strings;
    static {
        // each string is masked with a repeating five-character XOR key
        String[] encoded = { "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int pos = i % 5;
                cs[i] = (char) (cs[i]
                        ^ (pos != 0 ? (pos != 1 ? (pos != 2
                                ? (pos != 3 ? 9 : 104) : 6) : 65)
                                : 115));
            }
            decoded[n] = new String(cs).intern();
        }
        strings = decoded;
    }

    // ---------------------------------- Constructor(s) ----------------------------------------------------
    public DHPublicKeyImpl(BigInteger y, com.lordara.cryptox.spec.DHParameterSpec p)
    {
        this.y = y;
        this.params = p;

        keyInfo = new PublicKeyInfo();
        this.initialized = true;
    }

    public DHPublicKeyImpl()
    {
        keyInfo = new PublicKeyInfo();
        this.initialized = true;
    }

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g)
    {
        this.y = y;
        this.params = new com.lordara.cryptox.spec.DHParameterSpec(p, g, 0);
        keyInfo = new PublicKeyInfo();
        this.initialized = true;
    }

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g, int l)
    {
        this.y = y;
        this.params = new com.lordara.cryptox.spec.DHParameterSpec(p, g, l);
        keyInfo = new PublicKeyInfo();
        this.initialized = true;
    }

    public DHPublicKeyImpl(byte[] encodedKey) throws InvalidKeyException
    {
        int errors = KeySpecificInfo.counterError;
        try {
            initialized = false;

            this.keyInfo = new PublicKeyInfo(encodedKey);
            String algStr = keyInfo.getAlg();

            // Only the name in the second table entry is accepted; any other name ends in
            // InvalidKeyException.
            if (algStr.equals(strings[1])) {
                AlgorithmParameters algParam = AlgorithmParameters
                        .getInstance(
                                strings[2],
                                LordaraProvider.NAME);

                algParam.init(keyInfo.getAlgParameter());

                if (paramSpecClass == null) {
                    try {
                        paramSpecClass = Class
                                .forName(strings[3]);
                    }
                    catch (ClassNotFoundException cnfe) {
                        // An Error escapes the catch below, so a missing spec class surfaces as
                        // NoClassDefFoundError, not InvalidKeyException.
                        throw (NoClassDefFoundError) new NoClassDefFoundError()
                                .initCause(cnfe);
                    }
                }

                // The cast requires the parameter engine to return the provider's own
                // DHParameterSpec subclass.
                this.params = (com.lordara.cryptox.spec.DHParameterSpec) algParam
                        .getParameterSpec(paramSpecClass);

                DERDecoder decoder = new DERDecoder(this.keyInfo
                        .getPublicKeyAsByteArray());
                this.y = decoder.decodeInteger();

            } else {
                throw new InvalidKeyException(
                        strings[4]);
            }

            initialized = true;

        }
        catch (Exception e) {
            // This also rewraps the InvalidKeyException thrown above, so the message becomes the
            // inner exception's toString.
            throw new InvalidKeyException(e.toString());
        }
        if (ASN1Tag.countErrors) {
            KeySpecificInfo.counterError = errors + 1;
        }
    }

    // --------------------------------- Table of Methods ---------------------------------------------------
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DHPublicKey)) {
            return false;
        } else {
            DHPublicKey pubk = (DHPublicKey) obj;
            DHParameterSpec pubkParam = pubk.getParams();

            // Only p, g and y are compared; l is ignored, so keys that differ only in
            // private-value length are equal.
            if (!this.params.getP().equals(pubkParam.getP()))
                return false;

            if (!this.params.getG().equals(pubkParam.getG()))
                return false;

            if (!this.y.equals(pubk.getY()))
                return false;

            return true;
        }
    }

    public String getAlgorithm()
    {
        return strings[2];
    }

    public byte[] getEncoded()
    {
        try {
            // Once a rebuild has succeeded, the stored encoding is returned without consulting
            // params or y.
            if (!initialized) {
                return this.keyInfo.getEncoded();
            }

            AlgorithmParameters algParam = AlgorithmParameters
                    .getInstance(
                            strings[2],
                            LordaraProvider.NAME);

            algParam.init(this.params);

            DEREncoder encoder = null;
            byte[] paramBytes = null;
            byte[] keyBytes = null;

            // These steps mirror what the byte-array constructor reads: the name it checks, the
            // parameter block it feeds to AlgorithmParameters, and y as a DER INTEGER.
            keyInfo.setAlgName(strings[1]);

            paramBytes = algParam.getEncoded();
            keyInfo.setAlgParameter(paramBytes);

            encoder = new DEREncoder();
            encoder.encodeInteger(y);
            keyBytes = encoder.toByteArray();
            keyInfo.setPublicKey(keyBytes);

            byte[] encodedKey = keyInfo.getEncoded();
            // Cleared only after encoding succeeds, so a failed attempt is retried in full on the
            // next call.
            initialized = false;

            return encodedKey;

        }
        catch (Exception e) {
            // Failures are printed and reported as a null return rather than thrown.
            e.printStackTrace();
        }

        return null;
    }

    public String getFormat()
    {
        return strings[0];
    }

    public DHParameterSpec getParams()
    {
        return this.params;
    }

    public BigInteger getY()
    {
        return this.y;
    }

    public int hashCode()
    {
        // Keys from the no-argument constructor have no y and hash to 0; otherwise the hash uses y
        // alone, which agrees with equals since equal keys share y.
        if (this.y == null)
            return 0;

        return y.hashCode();
    }
}
