/*
 * Implements RSA encryption and decryption with PKCS #1 v1.5 padding over Bouncy Castle's blinded
 * RSA engine wrapped in PKCS1Encoding. Init turns the JCA key into engine parameters with
 * keyParameter and builds a fresh engine. Update calls only collect bytes in buffer, and doFinal
 * processes the whole buffer as a single block, so init must come before doFinal. Mode and padding
 * names are only checked, since one combination is supported.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * RSA with PKCS #1 v1.5 padding ("RSA", "RSA/ECB/PKCS1Padding"), handed on to Bouncy Castle.
 * Encrypting with a public key uses block type 2, with a private key block type 1 (raw
 * signatures); decryption strips the matching padding.
 */
public class RSA extends CipherSpi {

  /**
   * Null until the first init, then replaced on every init.
   */
  private AsymmetricBlockCipher engine;
  /**
   * Collects all input until doFinal; init and doFinal both empty it.
   */
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
    // Accepts "ECB" or "NONE" in any letter case.
    if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
      throw new NoSuchAlgorithmException(mode);
  }

  protected void _engineSetPadding(String padding) throws NoSuchPaddingException {
    if (!padding.equalsIgnoreCase("PKCS1Padding"))
      throw new NoSuchPaddingException(padding);
  }

  /** The Bouncy Castle key parameters for a JCA RSA key. */
  public static AsymmetricKeyParameter keyParameter(Key key) throws InvalidKeyException {
    // RSAPrivateCrtKey is checked before RSAPrivateKey because a CRT key is also an RSAPrivateKey,
    // and this order keeps the CRT values for the engine.
    if (key instanceof RSAPublicKey) {
      RSAPublicKey k = (RSAPublicKey) key;
      return new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent());
    }
    if (key instanceof RSAPrivateCrtKey) {
      RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
      return new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(),
          k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
          k.getPrimeExponentQ(), k.getCrtCoefficient());
    }
    if (key instanceof RSAPrivateKey) {
      RSAPrivateKey k = (RSAPrivateKey) key;
      return new RSAKeyParameters(true, k.getModulus(), k.getPrivateExponent());
    }
    throw new InvalidKeyException("not an RSA key");
  }

  protected void _engineInit(int mode, Key key, SecureRandom random) {
    // Only modes 1 (encrypt) and 2 (decrypt) are accepted.
    if (mode != 1 && mode != 2)
      throw new InvalidParameterException("mode " + mode);
    try {
      engine = new PKCS1Encoding(new RSABlindedEngine());
      // The random source serves blinding and the type 2 padding bytes; a new SecureRandom is used
      // when the caller gives none.
      engine.init(mode == 1, new ParametersWithRandom(keyParameter(key),
          random != null ? random : new SecureRandom()));
    } catch (InvalidKeyException e) {
      throw PaddableWrapper.rethrow(e);
    }
    buffer.reset();
  }

  protected void _engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) {
    // Any parameter spec is rejected, and the checked exception leaves through rethrow.
    if (params != null)
      throw PaddableWrapper.rethrow(new InvalidAlgorithmParameterException("RSA takes no parameters"));
    _engineInit(mode, key, random);
  }

  protected void _engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (params != null)
      throw new InvalidAlgorithmParameterException("RSA takes no parameters");
    _engineInit(mode, key, random);
  }

  protected byte[] _engineUpdate(byte[] in, int off, int len) {
    buffer.write(in, off, len);
    // An empty array, because no output is produced before doFinal.
    return new byte[0];
  }

  protected int _engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) {
    buffer.write(in, off, len);
    return 0;
  }

  protected byte[] _engineDoFinal(byte[] in, int off, int len) {
    buffer.write(in, off, len);
    byte[] data = buffer.toByteArray();
    buffer.reset();
    // For a 2048-bit key used for encryption, the limit is 256 - 1 - 10 = 245 bytes: the core
    // engine's input size minus the PKCS #1 header.
    if (data.length > engine.getInputBlockSize())
      throw PaddableWrapper.rethrow(new IllegalBlockSizeException(
          "RSA input longer than " + engine.getInputBlockSize() + " bytes"));
    try {
      return engine.processBlock(data, 0, data.length);
    } catch (InvalidCipherTextException e) {
      // A failed padding check on decryption is reported as BadPaddingException.
      throw PaddableWrapper.rethrow(new BadPaddingException(e.getMessage()));
    }
  }

  protected int _engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
      throws IllegalBlockSizeException, ShortBufferException {
    // Keeps a copy of the buffered input because doFinal empties the buffer. If the output array
    // is too small, the buffer is rebuilt so the caller can retry with a larger array.
    byte[] pending = buffer.toByteArray();
    byte[] result = _engineDoFinal(in, off, len);
    if (out.length - outOff < result.length) {
      buffer.write(pending, 0, pending.length);
      buffer.write(in, off, len);
      throw new ShortBufferException();
    }
    System.arraycopy(result, 0, out, outOff, result.length);
    return result.length;
  }

  protected int _engineGetBlockSize() {
    // Reports 0 because RSA here works on one whole message, not on fixed cipher blocks.
    return 0;
  }

  protected int _engineGetOutputSize(int len) {
    // The engine's output block size: the modulus length when encrypting, and the modulus length
    // less the padding overhead when decrypting.
    return engine == null ? 0 : engine.getOutputBlockSize();
  }

  protected byte[] _engineGetIV() {
    return null;
  }

  protected AlgorithmParameters _engineGetParameters() {
    return null;
  }
}
