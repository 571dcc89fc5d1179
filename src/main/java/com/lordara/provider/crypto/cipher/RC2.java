package com.lordara.provider.crypto.cipher;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * One block of the RC2 block cipher; the block transform is Bouncy Castle's RC2Engine. The
 * effective key bits come from an RC2ParameterSpec, else equal the key length.
 */
public class RC2 extends EngineBlockCipher
{
  private int effectiveBits;

  public RC2()
  {
    super(8);
  }

  protected org.bouncycastle.crypto.BlockCipher newEngine()
  {
    return new org.bouncycastle.crypto.engines.RC2Engine();
  }

  protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random)
  {
    effectiveBits = params instanceof javax.crypto.spec.RC2ParameterSpec
        ? ((javax.crypto.spec.RC2ParameterSpec) params).getEffectiveKeyBits() : 0;
    super._engineInit(opmode, key, params, random);
  }

  protected CipherParameters engineParameters(byte[] key)
  {
    return new RC2Parameters(key, effectiveBits > 0 ? effectiveBits : key.length * 8);
  }
}
