package com.lordara.provider.crypto;

/** One known-answer test run by {@link SelfTest}; throws KSXRuntimeException on failure. */
public interface SelfTestCase {
    void selfTest();
}
