/*
 * Keeps KCDSA domain parameters for callers that take either an AlgorithmParameterSpec or the
 * KCDSAParams interface. Values are stored as given with no validation. The hash name is null when
 * the three-argument constructor is used.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.KCDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/** KCDSA domain parameters p, q, g and the hash used with them. */
public class KCDSAParameterSpec implements AlgorithmParameterSpec, KCDSAParams {
    private final BigInteger p;
    private final BigInteger q;
    private final BigInteger g;
    private final String hashName;

    public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
        // Delegates with a null hash name, so getHashName returns null for specs built this way.
        this(p, q, g, null);
    }

    public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g, String hashName) {
        this.p = p;
        this.q = q;
        this.g = g;
        this.hashName = hashName;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getG() {
        return g;
    }

    public String getHashName() {
        return hashName;
    }
}
