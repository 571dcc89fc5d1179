/*
 * Holds the values a PBES2 scheme needs: PBKDF2 salt and iteration count inside a
 * PBEParameterSpec, the derived key length, the PRF name, and the inner cipher's name and
 * parameters. Nothing is validated or copied, and each getter returns the stored reference.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

/** PKCS #5 PBES2 parameters: PBKDF2 salt/iterations and PRF, key length and the inner cipher. */
public class PBES2ParameterSpec implements AlgorithmParameterSpec {
    private final PBEParameterSpec pbeSpec;
    private final String algorithm;
    /**
     * Length of the key PBKDF2 derives for the inner cipher.
     */
    private final int dkLen;
    /**
     * Held by reference, so later changes made through this AlgorithmParameters object are seen by
     * anyone reading the spec.
     */
    private final AlgorithmParameters cipherParameters;
    private final String prfAlgorithm;

    public PBES2ParameterSpec(PBEParameterSpec pbeSpec, String algorithm, int dkLen,
            AlgorithmParameters cipherParameters, String prfAlgorithm) {
        this.pbeSpec = pbeSpec;
        this.algorithm = algorithm;
        this.dkLen = dkLen;
        this.cipherParameters = cipherParameters;
        this.prfAlgorithm = prfAlgorithm;
    }

    public PBEParameterSpec getPBEParameterSpec() {
        return pbeSpec;
    }

    /** The inner encryption scheme. */
    public String getAlgorithm() {
        return algorithm;
    }

    public int getDkLen() {
        return dkLen;
    }

    public AlgorithmParameters getCipherParameters() {
        return cipherParameters;
    }

    /** The PBKDF2 pseudo-random function (an HMAC name). */
    public String getPrfAlgoorithm() {
        return prfAlgorithm;
    }
}
