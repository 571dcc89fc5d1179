package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of a DES key (8 bytes). */
public class DESKey implements com.lordara.cryptox.Zeroizable,
  com.lordara.cryptox.SecretKey
{
  private final byte[] keyData;

  public DESKey(byte[] key) throws InvalidKeyException {
    if (key.length != 8)
      throw new InvalidKeyException("invalid DES key length: " + key.length);
    keyData = (byte[]) key.clone();
  }

  public String getAlgorithm() {
    return "DES";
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
