package com.lordara.provider.crypto.cipher;

/** One block of the DES block cipher; the block transform is Bouncy Castle's DESEngine. */
public class DES extends EngineBlockCipher
{
  public DES()
  {
    super(8);
  }

  protected org.bouncycastle.crypto.BlockCipher newEngine()
  {
    return new org.bouncycastle.crypto.engines.DESEngine();
  }
}
