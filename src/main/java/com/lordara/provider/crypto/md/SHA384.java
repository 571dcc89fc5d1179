package com.lordara.provider.crypto.md;

/** SHA-384 (FIPS 180-4), computed by Bouncy Castle's SHA384Digest. */
public class SHA384 extends EngineDigest
{
  public SHA384()
  {
    super("SHA384", new org.bouncycastle.crypto.digests.SHA384Digest());
  }
}
