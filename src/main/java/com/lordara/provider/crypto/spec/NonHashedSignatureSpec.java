package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Names the hash whose value is passed to a signature that does not hash itself. */
public class NonHashedSignatureSpec implements AlgorithmParameterSpec {
    private final String hashAlgorithm;

    public NonHashedSignatureSpec(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }
}
