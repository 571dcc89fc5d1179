package com.lordara.provider.crypto.md;

/** SHA-1 (FIPS 180-4), computed by Bouncy Castle's SHA1Digest. */
public class SHA1 extends EngineDigest
{
  public SHA1()
  {
    super("SHA1", new org.bouncycastle.crypto.digests.SHA1Digest());
  }
}
