/*
 * Implements electronic codebook mode: each block is encrypted or decrypted on its own by a
 * doFinal call on the delegation cipher, with no IV and no chaining. Buffering and padding come
 * from PaddableWrapper.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.ShortBufferException;

import java.security.NoSuchAlgorithmException;

/** Electronic codebook mode: each block goes through the delegation cipher on its own. */
public class ECBWrapper extends PaddableWrapper
{
  public ECBWrapper(Cipher cipher)
  {
    super(cipher);
  }

  /**
   * Returning false makes PaddableWrapper reject any IV passed to init and skip IV generation.
   */
  protected boolean usesIV()
  {
    return false;
  }

  protected void _engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    // Accepts "ECB" in any letter case or an empty mode name.
    if (!mode.equalsIgnoreCase("ECB") && !mode.equals(""))
      throw new NoSuchAlgorithmException(mode);
  }

  protected int encryptBlock(byte[] in, int inOff, int len, byte[] out, int outOff)
  {
    return process(in, inOff, out, outOff);
  }

  protected int decryptBlock(byte[] in, int inOff, int len, byte[] out, int outOff)
  {
    return process(in, inOff, out, outOff);
  }

  private int process(byte[] in, int inOff, byte[] out, int outOff)
  {
    try
    {
      // Always takes exactly blockSize bytes from inOff, whatever len says;
      // PaddableWrapper.transform passes blockSize as len. The checked exceptions leave unchecked
      // through rethrow.
      return delegationCipher.doFinal(in, inOff, blockSize, out, outOff);
    }
    catch (IllegalBlockSizeException e)
    {
      throw rethrow(e);
    }
    catch (ShortBufferException e)
    {
      throw rethrow(e);
    }
  }
}
