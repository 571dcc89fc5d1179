package com.lordara.provider.crypto.cipher;

/** One block of the SEED block cipher (KISA, RFC 4269); the block transform is Bouncy Castle's SEEDEngine. */
public class Seed extends EngineBlockCipher
{
  public Seed()
  {
    super(16);
  }

  protected org.bouncycastle.crypto.BlockCipher newEngine()
  {
    return new org.bouncycastle.crypto.engines.SEEDEngine();
  }
}
