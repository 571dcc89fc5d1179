package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of an RC2 key (1 to 128 bytes). */
public class RC2Key implements com.lordara.cryptox.Zeroizable,
  com.lordara.cryptox.SecretKey
{
  private final byte[] keyData;

  public RC2Key(byte[] key) throws InvalidKeyException {
    if (key.length < 1 || key.length > 128)
      throw new InvalidKeyException("invalid RC2 key length: " + key.length);
    keyData = (byte[]) key.clone();
  }

  public String getAlgorithm() {
    return "RC2";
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
