package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of a secret key; each subclass names its algorithm and the key lengths it takes. */
public abstract class RawKey implements com.lordara.cryptox.Zeroizable,
  com.lordara.cryptox.SecretKey
{
  private final String algorithm;
  private final byte[] keyData;

  protected RawKey(String algorithm, byte[] key, boolean validLength) throws InvalidKeyException {
    if (!validLength)
      throw new InvalidKeyException("invalid " + algorithm + " key length: " + key.length);
    this.algorithm = algorithm;
    keyData = (byte[]) key.clone();
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getFormat() {
    return "RAW";
  }

  public byte[] getEncoded() {
    return (byte[]) keyData.clone();
  }

  public void zeroize() {
    java.util.Arrays.fill(keyData, (byte) 0);
  }
}
