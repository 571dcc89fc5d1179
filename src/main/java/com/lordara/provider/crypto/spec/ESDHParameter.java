package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Ephemeral-static DH (RFC 2631) key derivation input: wrap algorithm, key length, UKM. */
public class ESDHParameter implements AlgorithmParameterSpec {
    private final String algorithm;
    private final int keyLength;
    private final byte[] ukm;

    /** @param keyLength the derived key length in bytes */
    public ESDHParameter(String algorithm, int keyLength, byte[] ukm) {
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        this.ukm = ukm == null ? null : (byte[]) ukm.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public byte[] getUKM() {
        return ukm == null ? null : (byte[]) ukm.clone();
    }
}
