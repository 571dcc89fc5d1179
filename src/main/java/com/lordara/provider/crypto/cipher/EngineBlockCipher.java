package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A BlockCipher (one block at a time, no mode) whose block transform is handed on to a Bouncy
 * Castle engine.
 */
public abstract class EngineBlockCipher extends BlockCipher
{
  private org.bouncycastle.crypto.BlockCipher engine;

  protected EngineBlockCipher(int blockSize)
  {
    setBlockSize(blockSize);
  }

  /** A fresh engine of this algorithm. */
  protected abstract org.bouncycastle.crypto.BlockCipher newEngine();

  /** The engine parameters for the raw key bytes. */
  protected CipherParameters engineParameters(byte[] key)
  {
    return new KeyParameter(key);
  }

  protected void setKey(Key key)
  {
    byte[] raw = key == null ? null : key.getEncoded();
    if (raw == null)
      throw PaddableWrapper.rethrow(new InvalidKeyException("no key bytes"));
    try
    {
      engine = newEngine();
      engine.init(cipherMode == 1, engineParameters(raw));
    }
    catch (IllegalArgumentException e)
    {
      throw PaddableWrapper.rethrow(new InvalidKeyException(e.getMessage()));
    }
  }

  protected int encryptBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
  {
    return engine.processBlock(in, inOff, out, outOff);
  }

  protected int decryptBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
  {
    return engine.processBlock(in, inOff, out, outOff);
  }
}
