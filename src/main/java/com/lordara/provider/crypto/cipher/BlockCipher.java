package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The BlockCipher class. This part extends from CipherSpi and provides the
 * actual implementations of the _engineXXX() methods.
 */
public abstract class BlockCipher extends CipherSpi
{
  protected byte[] bufferedData;
  protected int bufferedLength;
  protected int blockSize;
  protected int cipherMode;
  protected SecureRandom random = null;

  /**
   * This method decrypts a single message block, operated by engineDoFinal().
   * 
   * @param input
   *          the input bytes
   * @param inOff
   *          the offset of input bytes
   * @param inLen
   *          the input length
   * @param output
   *          the output bytes, output of this call
   * @param outOff
   *          the offset of output bytes, output of this call
   * @return the output length, in bytes
   */
  protected abstract int decryptBlock(byte[] input, int inOff, int inLen,
      byte[] output, int outOff);

  /**
   * This method encrypts a single message block, operated by engineDoFinal().
   * 
   * @param input
   *          the input bytes
   * @param inOff
   *          the offset of input bytes
   * @param inLen
   *          the input length
   * @param output
   *          the output bytes, output of this call
   * @param outOff
   *          the offset of output bytes, output of this call
   * @return the output length, in bytes
   */
  protected abstract int encryptBlock(byte[] input, int inOff, int inLen,
      byte[] output, int outOff);

  /**
   * This method retuns 'bufferedLength' value.
   * 
   * @return bufferedLength
   */
  protected final int getBufferedDataLength()
  {
    return bufferedLength;
  }

  /**
   * This method sets 'blockSize' value.
   * 
   * @param size
   *          the block size, in bytes
   */
  protected void setBlockSize(int size)
  {
    blockSize = size;
  }

  /**
   * This method sets the key to ('key').
   * 
   * @param key
   *          the key used in encryption / decryption
   */
  protected abstract void setKey(Key key);

  /**
   * This method implmenets engineDoFinal().
   */
  protected int _engineDoFinal(byte[] input, int inOff, int inLen,
      byte[] output, int outOff)
  {
    int outLen = 0;
    int bufLen = getBufferedDataLength();
    int inEnd = inOff + inLen;

    if (bufLen > 0)
    {
      int tailLen = blockSize - bufLen;

      if (tailLen > inLen)
      {
        System.arraycopy(input, inOff, bufferedData, bufLen, inLen);
        bufferedLength += inLen;

        return outLen;
      }

      System.arraycopy(input, inOff, bufferedData, bufLen, tailLen);

      // 1: encrypt mode
      if (cipherMode == 1)
      {
        outLen += encryptBlock(bufferedData, 0, blockSize, output, outOff);
      }

      // 2: decrypt mode
      if (cipherMode == 2)
      {
        outLen += decryptBlock(bufferedData, 0, blockSize, output, outOff);
      }

      bufferedLength = 0;

      inOff += tailLen;
      outOff += blockSize;
    }

    if (cipherMode == 1)
      for (; inOff < inEnd; outOff += blockSize)
      {
        outLen += encryptBlock(input, inOff, blockSize, output, outOff);
        inOff += blockSize;
      }

    if (cipherMode == 2)
      for (; inOff < inEnd; outOff += blockSize)
      {
        outLen += decryptBlock(input, inOff, blockSize, output, outOff);
        inOff += blockSize;
      }

    return outLen;
  }

  /**
   * This method calls _engineInit(int opmode, Key key, AlgorithmParameterSpec
   * params, SecureRandom random) with a null AlgorithmParameterSpec object.
   */
  protected void _engineInit(int opmode, Key key, AlgorithmParameters params,
      SecureRandom random)
  {
    _engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
  }

  /**
   * This method implmenets engineUpdate().
   */
  protected int _engineUpdate(byte[] input, int inOff, int inLen,
      byte[] output, int outOff) throws ShortBufferException
  {
    int outLen = 0;
    int bufLen = getBufferedDataLength();
    int internalInLen = inLen + bufLen;
    byte[] internalInput = new byte[internalInLen];

    System.arraycopy(bufferedData, 0, internalInput, 0, bufferedLength);
    bufferedLength = 0;

    System.arraycopy(input, inOff, internalInput, bufLen, inLen);

    int internalBlockSize = _engineGetBlockSize();
    int internalInEnd = internalInLen - (internalInLen % internalBlockSize);

    // Each block is written right after the output produced so far.
    for (int i = 0; (cipherMode == 1)
        && (i < internalInEnd); i += internalBlockSize)
    {
      outLen += encryptBlock(internalInput, i, internalBlockSize, output,
          outOff + outLen);
    }
    for (int i = 0; (cipherMode == 2)
        && (i < internalInEnd); i += internalBlockSize)
    {
      outLen += decryptBlock(internalInput, i, internalBlockSize, output,
          outOff + outLen);
    }

    // the bytes short of a whole block wait in the buffer for the next call
    bufferedLength = internalInLen - internalInEnd;
    System.arraycopy(internalInput, internalInEnd, bufferedData, 0, bufferedLength);

    return outLen;
  }

  /**
   * This method implmenets engineDoFinal().
   */
  protected byte[] _engineDoFinal(byte[] input, int inOff, int inLen)
  {
    byte[] output = new byte[_engineGetOutputSize(inLen + bufferedLength)];
    int outLen = _engineDoFinal(input, inOff, inLen, output, 0);

    if (outLen < output.length)
    {
      byte[] outBuf = new byte[outLen];
      System.arraycopy(output, 0, outBuf, 0, outLen);
      output = outBuf;
    }

    return output;
  }

  /**
   * This method calls _engineInit(int opmode, Key key, AlgorithmParameterSpec
   * params, SecureRandom random) with a null AlgorithmParameterSpec object.
   */
  protected void _engineInit(int opmode, Key key, SecureRandom random)
  {
    _engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
  }

  /**
   * This method implmenets engineUpdate().
   */
  protected byte[] _engineUpdate(byte[] input, int inOff, int inLen)
  {
    byte[] output = new byte[inLen + bufferedLength];
    int outLen = 0;

    try
    {
      outLen = _engineUpdate(input, inOff, inLen, output, 0);
    }
    catch (ShortBufferException e)
    {
      e.printStackTrace();
    }

    if (outLen < output.length)
    {
      byte[] outBuf = new byte[outLen];
      System.arraycopy(output, 0, outBuf, 0, outLen);
      output = outBuf;
    }

    return output;
  }

  /**
   * This method implmenets engineInit().
   */
  protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random)
  {
    cipherMode = opmode;

    // Only decrypt (2) and encrypt (1) modes are supported.
    if ((cipherMode != 2)
        && (cipherMode != 1))
    {
      throw new InvalidParameterException(STRINGS[0]);
    }

    this.random = random;

    setKey(key);
    checkBufferedData();
  }

  /**
   * This method implmenets engineGetBlockSize().
   */
  protected int _engineGetBlockSize()
  {
    return blockSize;
  }

  /**
   * This method implmenets engineGetIV().
   */
  protected byte[] _engineGetIV()
  {
    return null;
  }

  /**
   * This method implmenets engineGetKeySize().
   */
  protected int _engineGetKeySize(Key key) throws InvalidKeyException
  {
    int keySize = key.getEncoded().length;

    if (keySize != blockSize)
    {
      throw new InvalidKeyException();
    }

    return keySize * 8;
  }

  /**
   * This method implmenets engineGetOutputSize(int inLen).
   */
  protected int _engineGetOutputSize(int inLen)
  {
    int blockSize = _engineGetBlockSize();

    if (inLen == 0)
    {
      return 0;
    }

    if ((inLen % blockSize) != 0)
    {
      return 0;
    }

    return inLen;
  }

  /**
   * This method implmenets engineGetParameters().
   */
  protected AlgorithmParameters _engineGetParameters()
  {
    return null;
  }

  /**
   * This method implements engineSetMode(String mode)
   * <p>
   * 
   * @param mode
   *          the mode to use
   * @throws NoSuchAlgorithmException
   *           if mode is not valid
   */
  protected void _engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    if (!mode.equals(STRINGS[2])
        && !mode.equals(""))
    {
      throw new NoSuchAlgorithmException(STRINGS[1] + mode);
    }
  }

  /**
   * This method implmenets engineSetPadding(String paddingScheme).
   */
  protected void _engineSetPadding(String scheme) throws NoSuchPaddingException
  {
    if (scheme.equals(STRINGS[3]) == false)
    {
      throw new NoSuchPaddingException(STRINGS[4] + scheme);
    }
  }

  /**
   * This method implmenets engineUnwrap().
   */
  protected Key _engineUnwrap(byte[] input, String alg, int keyType)
      throws InvalidKeyException, NoSuchAlgorithmException
  {
    try
    {
      byte[] encoded = _engineDoFinal(input, 0, input.length);

      switch (keyType)
      {
      case 1: // public key
        X509EncodedKeySpec pub_spec = new X509EncodedKeySpec(encoded);
        KeyFactory fac = KeyFactory.getInstance(alg, LordaraProvider.NAME);
        return fac.generatePublic(pub_spec);

      case 2: // private key
        PKCS8EncodedKeySpec private_spec = new PKCS8EncodedKeySpec(encoded);
        KeyFactory pfac = KeyFactory.getInstance(alg, LordaraProvider.NAME);
        return pfac.generatePrivate(private_spec);

      case 3: // secret key
        SecretKeySpec esec_spec = new SecretKeySpec(encoded, alg);
        SecretKeyFactory skfac = SecretKeyFactory.getInstance(alg,
            LordaraProvider.NAME);
        return skfac.generateSecret(esec_spec);

      default:
        return null;
      }
    }
    catch (InvalidKeySpecException ikse)
    {
      throw new InvalidKeyException();
    }
    catch (NoSuchProviderException nspe)
    {
      throw new InvalidKeyException();
    }
  }

  /**
   * This method implmenets engineWrap().
   */
  protected byte[] _engineWrap(Key key) throws InvalidKeyException
  {
    byte[] encoded = key.getEncoded();

    if (encoded == null || encoded.length == 0)
    {
      throw new InvalidKeyException(STRINGS[5]);
    }

    return _engineDoFinal(encoded, 0, encoded.length);
  }

  /**
   * This method checks that whether buffered data is valid.
   */
  protected void checkBufferedData()
  {
    if (bufferedData == null
        || bufferedData.length != _engineGetBlockSize())
    {
      bufferedData = new byte[_engineGetBlockSize()];
      bufferedLength = 0;
    }
  }

  private static final java.lang.String
      STRINGS[] =
          {
              (""),
              (""),
              (""),
              (""),
              (""),
              ("") };

  static
  {
    for (int i = 0; i < STRINGS.length; i++)
    {
      char[] a = STRINGS[i].toCharArray();

      for (int j = 0, k = a.length; j < k; j++)
      {
        int b = j % 5;
        a[j] ^= b == 0 ? 0x37 : b == 1 ? 0x5f : b == 2 ? 0x18
            : b == 3 ? 0x27 : 0x5f;
      }
      STRINGS[i] = new String(a).intern();
    }
  }
}
