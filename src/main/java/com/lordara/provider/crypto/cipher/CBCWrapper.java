package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * The CBCWrapper class. Chains the blocks processed by a delegation cipher,
 * XOR-ing each block with the previous ciphertext block (the IV for the
 * first one).
 */
public class CBCWrapper extends PaddableWrapper
{
  private static final java.lang.String
      STRINGS[] =
          {
              (""),
              ("")
              };
  static
  {
    for (int i = 0; i < STRINGS.length; i++)
    {
      char[] a = STRINGS[i].toCharArray();

      for (int j = 0, k = a.length; j < k; j++)
      {
        int b = j % 5;
        a[j] ^= b == 0 ? 0x77 : b == 1 ? 0x68 : b == 2 ? 0x5b
            : b == 3 ? 0x5d : 0x44;
      }
      STRINGS[i] = new String(a).intern();
    }
  }

  protected byte[] amalgam = null, ciphertext = null;

  /**
   * Create a new instance of CBCWrapper.
   * 
   * @param cipher
   *          The delegation cipher.
   */

  public CBCWrapper(Cipher cipher)
  {
    super(cipher);
  }

  /**
   * Initializes this cipher with a key, set of algorithm parameters, and a
   * source of randomness.
   * 
   * @param mode
   *          One of {Cipher.ENCRYPT_MODE | Cipher.DECRYPT_MODE}
   * @param key
   *          The key used in encryption or decryption.
   * @param params
   *          The initializing parameters to use for the cipher.
   * @param sr
   *          Source of randomness.
   */

  protected void _engineInit(int mode, Key key, AlgorithmParameterSpec params,
      SecureRandom sr)
  {
    super._engineInit(mode, key, params, sr);
    amalgam = new byte[blockSize];
    ciphertext = new byte[blockSize];
  }

  /**
   * Set the block cipher mode.
   * 
   * @param mode
   *          the mode to use
   * @exception NoSuchAlgorithmException
   *              For invalid mode specification.
   */

  protected void _engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    if (!mode.equals(STRINGS[0])
        && !mode.equals(""))
    {
      throw new NoSuchAlgorithmException(STRINGS[1]
          + mode);
    }
  }

  protected int decryptBlock(byte[] ibuf, int i_offset, int length,
      byte[] obuf, int o_offset)
  {
    System.arraycopy(ibuf, i_offset, ciphertext, 0, blockSize);

    try
    {
      delegationCipher.doFinal(ciphertext, 0, blockSize, amalgam, 0);
    }
    catch (IllegalBlockSizeException e)
    {
    }
    catch (ShortBufferException e)
    {
    }

    // Amalgam XOR IV produces the plaintext.
    for (int a = 0; a < blockSize; a++)
    {
      obuf[o_offset + a] = (byte) (amalgam[a] ^ iv[a]);
    }

    System.arraycopy(ciphertext, 0, iv, 0, blockSize);

    return blockSize;
  }

  protected int encryptBlock(byte[] plaintext, int i_offset, int length,
      byte[] ciphertext_out, int o_offset)
  {
    // We only need to zipper the IV over an input buffer of blockSize
    // bytes.
    for (int a = 0; a < blockSize; a++)
    {
      amalgam[a] = (byte) (plaintext[i_offset + a] ^ iv[a]);
    }

    try
    {
      // Note lengths: 'ciphertext' has same length as amalgam/iv
      // used to encrypt input
      delegationCipher.doFinal(amalgam, 0, blockSize, ciphertext, 0);
    }
    catch (IllegalBlockSizeException e)
    {
    }
    catch (ShortBufferException e)
    {
    }

    // Copy result into the return Byte Array
    System.arraycopy(ciphertext, 0, ciphertext_out, o_offset, blockSize);
    // Copy result into the chaining Byte Array
    System.arraycopy(ciphertext, 0, iv, 0, blockSize);

    return blockSize;
  } // encryptBlock

  protected int engineTransformBlock(byte[] ibuf, int offset, int length,
      byte[] obuf, int out_offset)
  {
    // 1: encrypt mode, 2: decrypt mode
    if (cipherMode == 1)
    {
      return encryptBlock(ibuf, offset, length, obuf, out_offset);
    }
    else if (cipherMode == 2)
    {
      return decryptBlock(ibuf, offset, length, obuf, out_offset);
    }

    return 0;
  }
}
