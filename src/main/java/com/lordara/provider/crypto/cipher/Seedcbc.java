/*
 * Provides SEED in CBC mode by handing this provider's single-block "SEED" cipher to CBCWrapper.
 * Unlike DEScbc, lookup failures leave the constructor as checked exceptions.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/** SEED in CBC mode, PKCS #5 padding unless set otherwise. */
public class Seedcbc extends CBCWrapper {
  public Seedcbc()
      throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    super(Cipher.getInstance("SEED", LordaraProvider.NAME));
  }
}
