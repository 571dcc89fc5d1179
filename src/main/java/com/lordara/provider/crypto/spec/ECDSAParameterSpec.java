package com.lordara.provider.crypto.spec;

/** Holds the toolkit-wide flag read by the key specs of this package. */
public class ECDSAParameterSpec {
    public static boolean bypass = false;
}
