/*
 * Holds PBMAC1 inputs: the PBKDF2 salt and iteration count, the derived key length, the HMAC name
 * and that MAC's own parameter spec, all kept as given without checks.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

/** PKCS #5 PBMAC1 parameters: PBKDF2 salt/iterations, derived key length and the HMAC. */
public class PBMAC1ParameterSpec implements AlgorithmParameterSpec {
    private final PBEParameterSpec pbeSpec;
    /**
     * Parameters for the MAC itself, kept by reference.
     */
    private final AlgorithmParameterSpec macSpec;
    /**
     * Length of the MAC key that PBKDF2 derives.
     */
    private final int dkLen;
    private final String algorithm;

    public PBMAC1ParameterSpec(PBEParameterSpec pbeSpec, AlgorithmParameterSpec macSpec,
            int dkLen, String algorithm) {
        this.pbeSpec = pbeSpec;
        this.macSpec = macSpec;
        this.dkLen = dkLen;
        this.algorithm = algorithm;
    }

    public PBEParameterSpec getPBEParameterSpec() {
        return pbeSpec;
    }

    public AlgorithmParameterSpec getMacParameterSpec() {
        return macSpec;
    }

    public int getDkLen() {
        return dkLen;
    }

    /** The HMAC algorithm name. */
    public String getAlgorithm() {
        return algorithm;
    }
}
