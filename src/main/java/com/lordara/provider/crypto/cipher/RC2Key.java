package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of an RC2 key (1 to 128 bytes). */
public class RC2Key extends RawKey {
  public RC2Key(byte[] key) throws InvalidKeyException {
    super("RC2", key, key.length >= 1 && key.length <= 128);
  }
}
