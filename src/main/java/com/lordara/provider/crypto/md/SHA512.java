package com.lordara.provider.crypto.md;

/** SHA-512 (FIPS 180-4), computed by Bouncy Castle's SHA512Digest. */
public class SHA512 extends EngineDigest
{
  public SHA512()
  {
    super("SHA512", new org.bouncycastle.crypto.digests.SHA512Digest());
  }
}
