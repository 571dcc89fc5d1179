package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

/** A block cipher mode that runs its blocks through another (delegation) cipher. */
public abstract class Wrapper extends BlockCipher {

  public static boolean stopLoops = false;

  protected Cipher delegationCipher;

  protected Wrapper(Cipher cipher) {
    this.delegationCipher = cipher;
  }
}
