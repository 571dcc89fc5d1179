/*
 * Same construction as the CBC variant but with ECBWrapper: fetches the provider's cipher named by
 * strings[0] and applies the padding named by strings[1].
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.LordaraProvider;

public class RC5ecb extends ECBWrapper {
  public RC5ecb() throws com.lordara.cryptox.NoSuchPaddingException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException {
    // The inner cipher is looked up by LordaraProvider.NAME, so creation fails with the declared
    // exceptions if that provider cannot supply it.
    super(com.lordara.cryptox.Cipher.getInstance(strings[0], LordaraProvider.NAME));
    engineSetPadding(strings[1]);
  }

  private static final String[] strings;

  static
  {
    String a[] = new String[2];
    char[] t1 = "".toCharArray();
    for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
      t1[t2] = (char) (t1[t2] ^
        (char) (t2 % 5 == 0 ? 0x24 : t2 % 5 == 1 ? 0x3D : t2 % 5 == 2 ? 0x44 : t2 % 5 == 3 ? 0x55 : 0x2F)
      );
    a[0] = new String(t1).intern();
    t1 = "".toCharArray();
    for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
      t1[t2] = (char) (t1[t2] ^
        (char) (t2 % 5 == 0 ? 0x24 : t2 % 5 == 1 ? 0x3D : t2 % 5 == 2 ? 0x44 : t2 % 5 == 3 ? 0x55 : 0x2F)
      );
    a[1] = new String(t1).intern();
    strings = a;
  }
}
