/*
 * Provides DES in CBC mode by looking up this provider's single-block "DES" cipher and handing it
 * to CBCWrapper as the delegation cipher.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.GeneralSecurityException;
import java.security.ProviderException;

/** DES in CBC mode, PKCS #5 padding unless set otherwise. */
public class DEScbc extends CBCWrapper {
  public DEScbc() throws NoSuchPaddingException {
    super(delegate());
  }

  /**
   * Padding errors pass through, and other lookup failures become an unchecked ProviderException.
   */
  private static Cipher delegate() throws NoSuchPaddingException {
    try {
      return Cipher.getInstance("DES", LordaraProvider.NAME);
    } catch (NoSuchPaddingException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new ProviderException(e);
    }
  }
}
