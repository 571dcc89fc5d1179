package com.lordara.pkcs.pkcs8.spec;

import com.lordara.asn1.ASN1OID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A PKCS8EncodedKeySpec that finds the KeyFactory for the key algorithm it holds.
 */
public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec {

    public EnhancedPKCS8EncodedKeySpec(byte[] encoded) {
        super(encoded);
    }

    /**
     * Returns the KeyFactory of the given provider for the algorithm named in
     * the PrivateKeyInfo.
     */
    public KeyFactory getKeyFactory(String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        String oid = new PrivateKeyInfo(getEncoded()).getAlgorithm();
        return KeyFactory.getInstance(new ASN1OID(oid).getName(), provider);
    }
}
