/*
 * Builds a block-mode RC5 cipher by fetching this provider's cipher named by strings3[0] and
 * handing it to CBCWrapper. The padding named by strings3[1] is set right after the superclass
 * receives the inner cipher.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.LordaraProvider;

public class RC5cbc extends CBCWrapper {
  public RC5cbc() throws com.lordara.cryptox.NoSuchPaddingException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException {
    // The lookup is tied to LordaraProvider.NAME; the declared exceptions cover a missing
    // provider, algorithm or padding.
    super(com.lordara.cryptox.Cipher.getInstance(strings3[0], LordaraProvider.NAME));
    engineSetPadding(strings3[1]);
  }
  private static final String[] strings3;

  static
  {
    String a[] = new String[2];
    char[] t1 = "".toCharArray();
    for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
      t1[t2] = (char) (t1[t2] ^
        (char) (t2 % 5 == 0 ? 0x12 : t2 % 5 == 1 ? 0x5D : t2 % 5 == 2 ? 0x5E : t2 % 5 == 3 ? 0x7D : 0x3C)
      );
    a[0] = new String(t1).intern();
    t1 = "".toCharArray();
    for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
      t1[t2] = (char) (t1[t2] ^
        (char) (t2 % 5 == 0 ? 0x12 : t2 % 5 == 1 ? 0x5D : t2 % 5 == 2 ? 0x5E : t2 % 5 == 3 ? 0x7D : 0x3C)
      );
    a[1] = new String(t1).intern();
    strings3 = a;
  }
}
