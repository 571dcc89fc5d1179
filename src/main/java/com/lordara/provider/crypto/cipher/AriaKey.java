package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of an ARIA key (16, 24 or 32 bytes). */
public class AriaKey implements com.lordara.cryptox.Zeroizable,
  com.lordara.cryptox.SecretKey
{
  private final byte[] keyData;

  public AriaKey(byte[] key) throws InvalidKeyException {
    if (key.length != 16 && key.length != 24 && key.length != 32)
      throw new InvalidKeyException("invalid ARIA key length: " + key.length);
    keyData = (byte[]) key.clone();
  }

  public String getAlgorithm() {
    return "ARIA";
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
