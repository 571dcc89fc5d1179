/*
 * Turns key specs into key objects for algorithms whose keys are plain bytes.
 * _engineGenerateSecret and _engineTranslateKey both pull out the raw bytes and pass them to
 * toKey. Each nested subclass may override toKey to apply its algorithm's length rule and choose
 * the key class. _engineGetKeySpec goes the other way and returns the bytes as a SecretKeySpec.
 * The HMAC factories keep the default toKey, which rejects only empty keys.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Secret-key factory for keys that are raw bytes: converts a SecretKeySpec (or the algorithm's
 * own key spec) into the algorithm's key object and back.
 */
public class RawSecretKeyFactory extends SecretKeyFactorySpi {

  private final String algorithm;

  protected RawSecretKeyFactory(String algorithm) {
    this.algorithm = algorithm;
  }

  /** The key object for raw bytes; the default accepts any non-empty length. */
  protected SecretKey toKey(byte[] raw) throws InvalidKeyException {
    if (raw.length == 0)
      throw new InvalidKeyException("empty " + algorithm + " key");
    return new SecretKeySpec(raw, algorithm);
  }

  protected SecretKey _engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
    byte[] raw;
    // SeedKeySpec is accepted only by the SEED factory; every other factory needs a javax
    // SecretKeySpec.
    if (keySpec instanceof SeedKeySpec && algorithm.equals("SEED"))
      raw = ((SeedKeySpec) keySpec).getKey();
    else if (keySpec instanceof javax.crypto.spec.SecretKeySpec)
      raw = ((javax.crypto.spec.SecretKeySpec) keySpec).getEncoded();
    else
      throw new InvalidKeySpecException("unsupported key spec for " + algorithm);
    try {
      return toKey(raw);
    } catch (InvalidKeyException e) {
      // A length rejection from toKey reaches the caller as InvalidKeySpecException with the same
      // message.
      throw new InvalidKeySpecException(e.getMessage());
    }
  }

  protected KeySpec _engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec)
      throws InvalidKeySpecException {
    // The requested class must be SecretKeySpec or a supertype such as KeySpec, and the key must
    // have an encoding.
    if (keySpec != null && keySpec.isAssignableFrom(SecretKeySpec.class) && key.getEncoded() != null)
      return new SecretKeySpec(key.getEncoded(), algorithm);
    throw new InvalidKeySpecException("unsupported key spec class for " + algorithm);
  }

  protected SecretKey _engineTranslateKey(javax.crypto.SecretKey key) throws InvalidKeyException {
    if (key == null || key.getEncoded() == null)
      throw new InvalidKeyException("no key bytes");
    // Translation validates the bytes again through toKey, so a key of another provider with the
    // wrong length fails here.
    return toKey(key.getEncoded());
  }

  public static class SEED extends RawSecretKeyFactory {
    public SEED() {
      super("SEED");
    }

    protected SecretKey toKey(byte[] raw) throws InvalidKeyException {
      // SEED takes exactly 16 bytes and returns a SecretKeySpec, not a RawKey.
      if (raw.length != 16)
        throw new InvalidKeyException("SEED key must be 16 bytes");
      return new SecretKeySpec(raw, "SEED");
    }
  }

  public static class ARIA extends RawSecretKeyFactory {
    public ARIA() {
      super("ARIA");
    }

    protected SecretKey toKey(byte[] raw) throws InvalidKeyException {
      // The AriaKey constructor rejects any length other than 16, 24 or 32 bytes.
      return new AriaKey(raw);
    }
  }

  public static class DES extends RawSecretKeyFactory {
    public DES() {
      super("DES");
    }

    protected SecretKey toKey(byte[] raw) throws InvalidKeyException {
      return new DESKey(raw);
    }
  }

  public static class RC2 extends RawSecretKeyFactory {
    public RC2() {
      super("RC2");
    }

    protected SecretKey toKey(byte[] raw) throws InvalidKeyException {
      return new RC2Key(raw);
    }
  }

  public static class RC5 extends RawSecretKeyFactory {
    public RC5() {
      super("RC5");
    }

    protected SecretKey toKey(byte[] raw) throws InvalidKeyException {
      // Only the 255-byte upper bound is checked here.
      if (raw.length > 255)
        throw new InvalidKeyException("RC5 key longer than 255 bytes");
      return new RC5Key(raw);
    }
  }

  /** HMAC keys: any non-empty byte string. */
  public static class HMACwithSHA1 extends RawSecretKeyFactory {
    public HMACwithSHA1() {
      super("HMACwithSHA1");
    }
  }

  public static class HMACwithSHA256 extends RawSecretKeyFactory {
    public HMACwithSHA256() {
      super("HMACwithSHA256");
    }
  }
}
