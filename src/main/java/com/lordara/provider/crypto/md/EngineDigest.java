/*
 * Maps each of this toolkit's digest engine calls one to one onto a Bouncy Castle Digest, which
 * holds all the hashing state.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.util.Memoable;

/** A digest of this toolkit whose compression is handed on to a Bouncy Castle digest. */
public abstract class EngineDigest extends MessageDigest implements Cloneable
{
  private Digest engine;

  protected EngineDigest(String name, Digest engine)
  {
    super(name);
    this.engine = engine;
  }

  protected void _engineUpdate(byte input)
  {
    engine.update(input);
  }

  protected void _engineUpdate(byte[] input, int offset, int len)
  {
    engine.update(input, offset, len);
  }

  protected byte[] _engineDigest()
  {
    byte[] out = new byte[engine.getDigestSize()];
    engine.doFinal(out, 0);
    return out;
  }

  protected void _engineReset()
  {
    engine.reset();
  }

  protected int _engineGetDigestLength()
  {
    return engine.getDigestSize();
  }

  public Object clone() throws CloneNotSupportedException
  {
    // super.clone copies only the reference, so the engine is duplicated through Memoable.copy to
    // let the clone and the original hash on separately. An engine that is not Memoable fails here
    // with ClassCastException.
    EngineDigest copy = (EngineDigest) super.clone();
    copy.engine = (Digest) ((Memoable) engine).copy();
    return copy;
  }
}
