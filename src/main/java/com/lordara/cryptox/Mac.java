package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Message authentication codes through a {@link MacSpi} of this toolkit.
 *
 * @see javax.crypto.Mac
 */
public class Mac {

    private final MacSpi spi;
    private final Provider provider;
    private final String algorithm;

    protected Mac(MacSpi macSpi, Provider provider, String algorithm) {
        this.spi = macSpi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    public static final Mac getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        Provider p = Security.getProvider(provider);
        if (p == null) {
            throw new NoSuchProviderException(provider);
        }
        Object impl = LordaraProvider.getImplementation(algorithm, "Mac", p);
        if (!(impl instanceof MacSpi)) {
            throw new NoSuchAlgorithmException(algorithm);
        }
        return new Mac((MacSpi) impl, p, algorithm);
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    public final Provider getProvider() {
        return provider;
    }

    public final int getMacLength() {
        return spi.engineGetMacLength();
    }

    public final void init(Key key) throws InvalidKeyException {
        try {
            spi.engineInit(key, null);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public final void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(key, params);
    }

    public final void update(byte input) {
        spi.engineUpdate(input);
    }

    public final void update(byte[] input) {
        spi.engineUpdate(input, 0, input.length);
    }

    public final void update(byte[] input, int offset, int len) {
        spi.engineUpdate(input, offset, len);
    }

    public final byte[] doFinal() {
        return spi.engineDoFinal();
    }

    public final byte[] doFinal(byte[] input) {
        update(input);
        return doFinal();
    }

    public final void reset() {
        spi.engineReset();
    }
}
