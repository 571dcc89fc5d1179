package com.lordara.provider.crypto.cipher;

/** One block of the ARIA block cipher (KS X 1213, RFC 5794); the block transform is Bouncy Castle's ARIAEngine. */
public class Aria extends EngineBlockCipher
{
  public Aria()
  {
    super(16);
  }

  protected org.bouncycastle.crypto.BlockCipher newEngine()
  {
    return new org.bouncycastle.crypto.engines.ARIAEngine();
  }
}
