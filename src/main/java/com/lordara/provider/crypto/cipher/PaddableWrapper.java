/*
 * Adds buffering and PKCS #5 padding to a block cipher mode. Input collects in pending until whole
 * blocks exist, and transform sends each whole block to the subclass's encryptBlock or
 * decryptBlock, with mode 1 meaning encrypt and 2 decrypt. _engineInit splits the parameter spec
 * into an IV and an optional spec for the delegation cipher, and setKey passes that spec on.
 * doFinal pads or strips padding, then resets iv from initialIv so the object can run again with
 * the same IV.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.cryptox.spec.RC5ParameterSpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * A Wrapper that buffers partial blocks and applies PKCS #5 padding ("PKCS5Padding", the
 * default) or none ("NoPadding"). The IV comes from an IvParameterSpec, RC2ParameterSpec or
 * RC5ParameterSpec, or is drawn at random when encrypting; the rest of an RC2/RC5 spec goes to the
 * delegation cipher.
 */
public abstract class PaddableWrapper extends Wrapper
{
  /**
   * iv is the working chaining value and initialIv the IV as given or drawn. doFinal copies
   * initialIv back into iv, and getIV returns a copy of initialIv.
   */
  protected byte[] iv;
  protected byte[] initialIv;
  protected boolean padding = true;
  private AlgorithmParameterSpec delegateSpec;
  /**
   * Holds input not yet transformed: less than one block, or the final whole block when decrypting
   * with padding.
   */
  private ByteArrayOutputStream pending = new ByteArrayOutputStream();

  protected PaddableWrapper(Cipher cipher)
  {
    super(cipher);
  }

  /** Whether this mode chains blocks with an IV. */
  protected boolean usesIV()
  {
    return true;
  }

  protected void _engineInit(int mode, Key key, AlgorithmParameterSpec params,
      SecureRandom sr)
  {
    byte[] givenIv = null;
    // Cleared on every init so that an RC2 or RC5 spec from an earlier init is not passed to the
    // delegation cipher again.
    delegateSpec = null;
    if (params instanceof javax.crypto.spec.RC2ParameterSpec)
    {
      javax.crypto.spec.RC2ParameterSpec p = (javax.crypto.spec.RC2ParameterSpec) params;
      givenIv = p.getIV();
      // The RC2 spec is split: the IV stays here, and only the effective key bits go to the
      // delegation cipher.
      delegateSpec = new RC2ParameterSpec(p.getEffectiveKeyBits());
    }
    else if (params instanceof javax.crypto.spec.RC5ParameterSpec)
    {
      javax.crypto.spec.RC5ParameterSpec p = (javax.crypto.spec.RC5ParameterSpec) params;
      givenIv = p.getIV();
      delegateSpec = new RC5ParameterSpec(p.getVersion(), p.getRounds(), p.getWordSize());
    }
    else if (params instanceof IvParameterSpec)
    {
      givenIv = ((IvParameterSpec) params).getIV();
    }
    else if (params != null)
    {
      throw rethrow(new InvalidAlgorithmParameterException(params.getClass().getName()));
    }
    // Checked before the superclass init, so an ECB-style mode given an IV fails without changing
    // any state.
    if (givenIv != null && !usesIV())
    {
      throw rethrow(new InvalidAlgorithmParameterException("mode takes no IV"));
    }

    super._engineInit(mode, key, params, sr);
    pending.reset();

    if (usesIV())
    {
      // Only encryption may omit the IV, because a random one is drawn for it below; decryption
      // needs the IV used when encrypting.
      if (givenIv == null && mode != 1)
      {
        throw rethrow(new InvalidAlgorithmParameterException("IV required"));
      }
      if (givenIv == null)
      {
        givenIv = new byte[blockSize];
        (sr != null ? sr : new SecureRandom()).nextBytes(givenIv);
      }
      if (givenIv.length != blockSize)
      {
        throw rethrow(new InvalidAlgorithmParameterException(
            "IV must be " + blockSize + " bytes"));
      }
      // Both copies are clones, so later changes to the caller's array do not reach this cipher.
      initialIv = (byte[]) givenIv.clone();
      iv = (byte[]) givenIv.clone();
    }
  }

  /** Initialises the delegation cipher in the same direction and takes its block size. */
  protected void setKey(Key key)
  {
    try
    {
      if (delegateSpec == null)
        delegationCipher.init(cipherMode, key, random != null ? random : new SecureRandom());
      else
        delegationCipher.init(cipherMode, key, delegateSpec,
            random != null ? random : new SecureRandom());
    }
    catch (Exception e)
    {
      throw rethrow(e);
    }
    setBlockSize(delegationCipher.getBlockSize());
  }

  protected void _engineSetPadding(String scheme) throws NoSuchPaddingException
  {
    if (scheme.equalsIgnoreCase("PKCS5Padding") || scheme.equalsIgnoreCase("PKCS7Padding"))
      padding = true;
    else if (scheme.equalsIgnoreCase("NoPadding"))
      padding = false;
    else
      throw new NoSuchPaddingException(scheme);
  }

  protected byte[] _engineGetIV()
  {
    return initialIv == null ? null : (byte[]) initialIv.clone();
  }

  protected int _engineGetOutputSize(int inLen)
  {
    // Example with an 8-byte block: 3 bytes pending plus 10 new gives 13. Encrypting with padding
    // gives (1+1)*8 = 16; otherwise 13 - 5 = 8. A whole 16 with padding gives 24, since a full pad
    // block is added.
    int total = pending.size() + inLen;
    if (cipherMode == 1 && padding)
      return (total / blockSize + 1) * blockSize;
    return total - total % blockSize;
  }

  protected byte[] _engineUpdate(byte[] input, int inOff, int inLen)
  {
    pending.write(input, inOff, inLen);
    byte[] data = pending.toByteArray();
    // Example with an 8-byte block when decrypting with padding: 16 bytes gives n = 16, which
    // equals the data length, so n drops to 8 and one block stays pending for doFinal to unpad.
    int n = data.length - data.length % blockSize;
    // when decrypting with padding, the last block is held back for doFinal
    if (cipherMode == 2 && padding && n == data.length && n > 0)
      n -= blockSize;
    byte[] out = new byte[n];
    transform(data, n, out, 0);
    pending.reset();
    pending.write(data, n, data.length - n);
    return out;
  }

  protected int _engineUpdate(byte[] input, int inOff, int inLen, byte[] output, int outOff)
      throws ShortBufferException
  {
    // Recomputes the same n as the array-returning update, so ShortBufferException is thrown
    // before pending is changed.
    int total = pending.size() + inLen;
    int n = total - total % blockSize;
    if (cipherMode == 2 && padding && n == total && n > 0)
      n -= blockSize;
    if (output.length - outOff < n)
      throw new ShortBufferException();
    byte[] out = _engineUpdate(input, inOff, inLen);
    System.arraycopy(out, 0, output, outOff, out.length);
    return out.length;
  }

  protected byte[] _engineDoFinal(byte[] input, int inOff, int inLen)
  {
    pending.write(input, inOff, inLen);
    byte[] data = pending.toByteArray();
    pending.reset();
    try
    {
      if (cipherMode == 1)
      {
        if (padding)
        {
          // Always adds 1 to blockSize bytes: 13 bytes with an 8-byte block get 3 bytes of value
          // 3, and 16 bytes get a whole block of 8s.
          int pad = blockSize - data.length % blockSize;
          byte[] padded = new byte[data.length + pad];
          System.arraycopy(data, 0, padded, 0, data.length);
          for (int i = data.length; i < padded.length; i++)
            padded[i] = (byte) pad;
          data = padded;
        }
        else if (data.length % blockSize != 0)
        {
          throw new IllegalBlockSizeException("input not a multiple of " + blockSize);
        }
        byte[] out = new byte[data.length];
        transform(data, data.length, out, 0);
        return out;
      }
      if (data.length % blockSize != 0)
        throw new IllegalBlockSizeException("input not a multiple of " + blockSize);
      byte[] out = new byte[data.length];
      transform(data, data.length, out, 0);
      if (!padding)
        return out;
      // Empty output gives pad 0, which fails the range check. Otherwise the last pad bytes must
      // all equal pad, so 8 bytes ending 05 05 05 05 05 pass with 3 plain bytes left.
      int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
      if (pad < 1 || pad > blockSize)
        throw new BadPaddingException("bad padding");
      for (int i = out.length - pad; i < out.length; i++)
      {
        if ((out[i] & 0xff) != pad)
          throw new BadPaddingException("bad padding");
      }
      byte[] plain = new byte[out.length - pad];
      System.arraycopy(out, 0, plain, 0, plain.length);
      return plain;
    }
    catch (Exception e)
    {
      throw rethrow(e);
    }
    finally
    {
      // Runs on success and failure alike, so the next operation starts again from the initial IV.
      if (initialIv != null)
        iv = (byte[]) initialIv.clone();
    }
  }

  protected int _engineDoFinal(byte[] input, int inOff, int inLen, byte[] output, int outOff)
  {
    int room = output.length - outOff;
    // The size check runs before the cipher when encrypting or without padding. When decrypting
    // with padding the length is known only after unpadding, so only the check after the call
    // applies.
    if (room < _engineGetOutputSize(inLen) && (cipherMode == 1 || !padding))
      throw rethrow(new ShortBufferException());
    byte[] out = _engineDoFinal(input, inOff, inLen);
    if (out.length > room)
      throw rethrow(new ShortBufferException());
    System.arraycopy(out, 0, output, outOff, out.length);
    return out.length;
  }

  /**
   * len is a multiple of blockSize, and each output block is written at the same offset as its
   * input block.
   */
  private void transform(byte[] data, int len, byte[] out, int outOff)
  {
    for (int i = 0; i < len; i += blockSize)
    {
      if (cipherMode == 1)
        encryptBlock(data, i, blockSize, out, outOff + i);
      else
        decryptBlock(data, i, blockSize, out, outOff + i);
    }
  }

  /**
   * Throws any Throwable, checked or not, from a method that does not declare it: the cast to T is
   * erased at runtime. The RuntimeException return type lets callers write "throw rethrow(e)" so
   * the compiler sees that the path ends there.
   */
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
