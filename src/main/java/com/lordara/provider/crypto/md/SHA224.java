package com.lordara.provider.crypto.md;

/** SHA-224 (FIPS 180-4), computed by Bouncy Castle's SHA224Digest. */
public class SHA224 extends EngineDigest
{
  public SHA224()
  {
    super("SHA224", new org.bouncycastle.crypto.digests.SHA224Digest());
  }
}
