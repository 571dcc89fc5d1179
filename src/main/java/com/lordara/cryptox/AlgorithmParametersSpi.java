/*
 * Adapts java.security.AlgorithmParametersSpi so that each of its seven engine methods first calls
 * SelfTest.checkKSXRunnable. Only after that does it delegate, with the same arguments, to a
 * matching protected abstract method whose name has a leading underscore. A concrete parameters
 * class extends this and implements only the underscore methods. The engine methods are what the
 * AlgorithmParameters front end calls, so its calls reach the subclass only after the check
 * returns normally.
 */
package com.lordara.cryptox;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * AlgorithmParametersSpi defines a service provider interface for the
 * AlgorithmParameters class.
 *
 */
public abstract class AlgorithmParametersSpi extends java.security.AlgorithmParametersSpi {

    protected byte[] engineGetEncoded()
            throws IOException {
        // If the check throws, that exception propagates and the subclass is never asked for the
        // encoding.
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetEncoded();
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineInit(paramSpec);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetParameterSpec(paramSpec);
    }

    /**
     * Format-specific variant; the format string is passed through untouched for the subclass to
     * interpret.
     */
    protected byte[] engineGetEncoded(String type)
            throws IOException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineGetEncoded(type);
    }

    protected String engineToString() {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        return _engineToString();
    }

    protected void engineInit(byte[] params)
            throws IOException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineInit(params);
    }

    protected void engineInit(byte[] params,
                              String format)
            throws IOException {
        com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
        _engineInit(params, format);
    }

    /**
     * The underscore methods carry the real behavior and declare the same checked exceptions as
     * the engine methods they back, so subclass failures reach callers unchanged.
     */
    protected abstract byte[] _engineGetEncoded()
            throws IOException;

    protected abstract void _engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException;

    protected abstract AlgorithmParameterSpec _engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException;

    protected abstract byte[] _engineGetEncoded(String type)
            throws IOException;

    protected abstract String _engineToString();

    protected abstract void _engineInit(byte[] params)
            throws IOException;

    protected abstract void _engineInit(byte[] params,
                                        String format)
            throws IOException;

}
