package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of a DES key (8 bytes). */
public class DESKey extends RawKey {
  public DESKey(byte[] key) throws InvalidKeyException {
    super("DES", key, key.length == 8);
  }
}
