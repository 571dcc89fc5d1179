/*
 * Chooses a CipherSpi for a transformation string through LordaraProvider lookups, trying several
 * name forms and setting mode or padding on the implementation when the matched name lacks them.
 * It then forwards each init, update, doFinal and query call unchanged to that implementation. The
 * wrapper keeps only the implementation, its provider and the original transformation text; all
 * cipher state lives in the implementation.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Encryption and decryption through a {@link CipherSpi} of this toolkit. A transformation is
 * "algorithm", "algorithm/mode" or "algorithm/mode/padding"; it is looked up as a whole first,
 * then as algorithm/mode, algorithm//padding and algorithm, setting the remaining mode and padding
 * on the implementation.
 *
 * @see javax.crypto.Cipher
 */
public class Cipher {

    /**
     * Operation modes passed unchanged as opmode to the implementation's engineInit; the values
     * match those of javax.crypto.Cipher.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    public static final int WRAP_MODE = 3;
    public static final int UNWRAP_MODE = 4;

    private final CipherSpi spi;
    private final Provider provider;
    private final String transformation;

    protected Cipher(CipherSpi cipherSpi, Provider provider, String transformation) {
        this.spi = cipherSpi;
        this.provider = provider;
        this.transformation = transformation;
    }

    public static final Cipher getInstance(String transformation)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Providers are tried in Security's preference order, and one that lacks the algorithm is
        // skipped. A padding failure is remembered and thrown only if no later provider yields a
        // cipher.
        Provider[] providers = Security.getProviders();
        NoSuchPaddingException paddingFailure = null;
        for (int i = 0; i < providers.length; i++) {
            try {
                return getInstance(transformation, providers[i]);
            } catch (NoSuchAlgorithmException e) {
                continue;
            } catch (NoSuchPaddingException e) {
                paddingFailure = e;
            }
        }
        if (paddingFailure != null) {
            throw paddingFailure;
        }
        throw new NoSuchAlgorithmException(transformation);
    }

    public static final Cipher getInstance(String transformation, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        // The name is resolved through Security, so the provider must already be registered.
        Provider p = Security.getProvider(provider);
        if (p == null) {
            throw new NoSuchProviderException(provider);
        }
        return getInstance(transformation, p);
    }

    public static final Cipher getInstance(String transformation, Provider provider)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (transformation == null || transformation.length() == 0) {
            throw new NoSuchAlgorithmException(transformation);
        }
        // The -1 limit keeps empty fields, so "AES//PKCS5Padding" yields mode null and padding
        // "PKCS5Padding". More than three parts, or an empty algorithm, is rejected.
        String[] parts = transformation.split("/", -1);
        if (parts.length > 3 || parts[0].length() == 0) {
            throw new NoSuchAlgorithmException(transformation);
        }
        String alg = parts[0];
        String mode = parts.length > 1 && parts[1].length() > 0 ? parts[1] : null;
        String padding = parts.length > 2 && parts[2].length() > 0 ? parts[2] : null;

        // candidate name, and whether mode / padding still have to be set on it
        String[] names = { transformation, alg + "/" + mode, alg + "//" + padding, alg };
        // Entry i tells whether names[i] still lacks the mode (setMode) or the padding
        // (setPadding). For "AES/CBC/PKCS5Padding" the tries are the full string, then "AES/CBC"
        // plus padding, then "AES//PKCS5Padding" plus mode CBC, then "AES" plus both.
        boolean[] setMode = { false, false, true, true };
        boolean[] setPadding = { false, true, false, true };
        for (int i = 0; i < names.length; i++) {
            // Skips forms that would carry a null part, and skips the bare algorithm when the
            // transformation is only the algorithm, since entry 0 already tried it.
            if ((i == 1 && mode == null) || (i == 2 && padding == null)
                    || (i == 3 && parts.length == 1)) {
                continue;
            }
            CipherSpi spi;
            try {
                // Any lookup failure, whatever its type, moves on to the next name form.
                spi = (CipherSpi) LordaraProvider.getImplementation(names[i], "Cipher", provider);
            } catch (Exception e) {
                continue;
            }
            // Mode is set before padding, and only parts actually given in the transformation are
            // set.
            if (setMode[i] && mode != null) {
                spi.engineSetMode(mode);
            }
            if (setPadding[i] && padding != null) {
                spi.engineSetPadding(padding);
            }
            // The returned Cipher keeps the full transformation text, which getAlgorithm reports,
            // not the name form that matched.
            return new Cipher(spi, provider, transformation);
        }
        throw new NoSuchAlgorithmException(transformation);
    }

    public final Provider getProvider() {
        return provider;
    }

    public final String getAlgorithm() {
        return transformation;
    }

    public final void init(int opmode, Key key) throws InvalidKeyException {
        // Without a caller-supplied source, each init builds a new SecureRandom.
        init(opmode, key, new SecureRandom());
    }

    public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        spi.engineInit(opmode, key, random);
    }

    public final void init(int opmode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        init(opmode, key, params, new SecureRandom());
    }

    public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(opmode, key, params, random);
    }

    public final void init(int opmode, Key key, AlgorithmParameters params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        init(opmode, key, params, new SecureRandom());
    }

    public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(opmode, key, params, random);
    }

    public final byte[] update(byte[] input) {
        return update(input, 0, input.length);
    }

    public final byte[] update(byte[] input, int offset, int len) {
        return spi.engineUpdate(input, offset, len);
    }

    public final int update(byte[] input, int offset, int len, byte[] output, int outOffset)
            throws ShortBufferException {
        return spi.engineUpdate(input, offset, len, output, outOffset);
    }

    public final byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
        // Finishing without input passes an empty array with offset and length 0, leaving the
        // implementation to finish what earlier update calls supplied.
        return spi.engineDoFinal(new byte[0], 0, 0);
    }

    public final byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
        return spi.engineDoFinal(input, 0, input.length);
    }

    public final int doFinal(byte[] output, int outOffset)
            throws IllegalBlockSizeException, ShortBufferException {
        return spi.engineDoFinal(new byte[0], 0, 0, output, outOffset);
    }

    public final byte[] doFinal(byte[] input, int offset, int len) {
        return spi.engineDoFinal(input, offset, len);
    }

    public final int doFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
            throws IllegalBlockSizeException, ShortBufferException {
        return spi.engineDoFinal(input, offset, len, output, outOffset);
    }

    public final int getOutputSize(int inputLen) {
        return spi.engineGetOutputSize(inputLen);
    }

    public final int getBlockSize() {
        return spi.engineGetBlockSize();
    }

    /**
     * Returned as the implementation gives it; this class neither copies nor caches the IV or the
     * parameters.
     */
    public final byte[] getIV() {
        return spi.engineGetIV();
    }

    public final AlgorithmParameters getParameters() {
        return spi.engineGetParameters();
    }
}
