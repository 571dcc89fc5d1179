package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

/** Raw bytes of an ARIA key (16, 24 or 32 bytes). */
public class AriaKey extends RawKey {
  public AriaKey(byte[] key) throws InvalidKeyException {
    super("ARIA", key, key.length == 16 || key.length == 24 || key.length == 32);
  }
}
