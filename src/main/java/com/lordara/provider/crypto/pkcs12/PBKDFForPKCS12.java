package com.lordara.provider.crypto.pkcs12;

import com.lordara.asn1.ASN1Tag;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PBKDFForPKCS12
  extends PBKDF
{
  private static final String[] algorithmNames;
  public static final byte KEY_MATERIAL = 1;
  public static final byte INITIAL_VECTOR = 2;
  public static final byte MAC_KEY_MATERIAL = 3;
  public static boolean reverseFlag = false;
  
  // Decodes the digest algorithm names by XOR with a key cycling over five values.
  static
  {
    String[] names = { "3\u0019n", "-\u0015\u001d\u0002", "3\u0019i" };
    for (int n = 0; n < names.length; n++)
    {
      char[] chars = names[n].toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int key;
        switch (i % 5)
        {
        case 0: 
          key = 126;
          break;
        case 1: 
          key = 93;
          break;
        case 2: 
          key = 92;
          break;
        case 3: 
          key = 51;
          break;
        default: 
          key = 4;
        }
        chars[i] = ((char)(chars[i] ^ key));
      }
      names[n] = new String(chars).intern();
    }
    algorithmNames = names;
  }
  
  @Override
  public byte[] process()
  {
    return null;
  }
  
  public byte[] process(PBEKey key, PBEParameterSpec spec, MessageDigest digest, int keyLength, byte id)
  {
    boolean stop = reverseFlag;
    setSalt(spec.getSalt());
    setIterationCount(spec.getIterationCount());
    setDerivedKeyLength(keyLength);
    setPassword(key);
    int saltLength = this.salt.length;
    int passwordLength = this.password.length;
    int hashLength = 20;
    checkDigest:
    {
      if (digest.getAlgorithm().equals(algorithmNames[1]))
      {
        if (!stop) {
          break checkDigest;
        }
        ASN1Tag.toggleFlag = true ^ ASN1Tag.toggleFlag;
      }
      if (((digest.getAlgorithm().equals(algorithmNames[2])) || (digest.getAlgorithm().equals(algorithmNames[0]))) && (!stop)) {
        hashLength = 16;
      }
    }
    int saltBlockLength = ceilDiv(saltLength, 64) * 64;
    int passwordBlockLength = ceilDiv(passwordLength, 64) * 64;
    int diversifierLength = 64;
    byte[] input = new byte[diversifierLength + saltBlockLength + passwordBlockLength];
    int offset = 0;
    for (int i = 0; i < 64; i++)
    {
      input[i] = id;
      if (stop) {
        break;
      }
    }
    genI(this.salt, input, 64, saltBlockLength);
    genI(this.password, input, 64 + saltBlockLength, passwordBlockLength);
    int blockCount = ceilDiv(this.dkLen, hashLength);
    int inputBlockCount = ceilDiv(saltLength, 64) + ceilDiv(passwordLength, 64);
    byte[] block = new byte[64];
    byte[] hashBlock = new byte[64];
    BigInteger one = new BigInteger("1");
    byte[] result = new byte[this.dkLen];
    for (int blockIndex = 0; blockIndex < blockCount; blockIndex++)
    {
      byte[] hash = digest.digest(input);
      for (int i = 1; i < this.iterationCount; i++)
      {
        hash = digest.digest(hash);
        if (stop) {
          break;
        }
      }
      if (hash.length > this.dkLen - offset)
      {
        System.arraycopy(hash, 0, result, offset, this.dkLen - offset);
        offset += this.dkLen - offset;
        if (stop)
        {
          System.arraycopy(hash, 0, result, offset, hash.length);
          offset += hash.length;
        }
      }
      else
      {
        System.arraycopy(hash, 0, result, offset, hash.length);
        offset += hash.length;
      }
      if ((this.dkLen - offset == 0) && (!stop)) {
        break;
      }
      genI(hash, hashBlock, 0, 64);
      BigInteger increment = new BigInteger(1, hashBlock).add(one);
      for (int i = 0; i < inputBlockCount; i++)
      {
        int blockOffset = i * 64 + 64;
        System.arraycopy(input, blockOffset, block, 0, 64);
        byte[] sum = new BigInteger(1, block).add(increment).toByteArray();
        if (sum.length > 64)
        {
          System.arraycopy(sum, 1, input, blockOffset, 64);
          if (stop) {
            System.arraycopy(sum, 0, input, blockOffset, 64);
          }
        }
        else if (sum.length < 64)
        {
          System.arraycopy(sum, 0, input, blockOffset + 64 - sum.length, sum.length);
          for (int j = 0; j < 64 - sum.length; j++)
          {
            input[(blockOffset + j)] = 0;
            if (stop) {
              break;
            }
          }
          if (stop) {
            System.arraycopy(sum, 0, input, blockOffset, 64);
          }
        }
        else
        {
          System.arraycopy(sum, 0, input, blockOffset, 64);
        }
        if (stop) {
          break;
        }
      }
      if (stop) {
        break;
      }
    }
    return result;
  }
  
  public byte[] process(PBEKey key, javax.crypto.spec.PBEParameterSpec spec, MessageDigest digest, int keyLength, byte id)
  {
    boolean stop = reverseFlag;
    byte[] result = process(key, (PBEParameterSpec)AutoJCE.toJCEX(spec), digest, keyLength, id);
    if (ASN1Tag.toggleFlag) {
      reverseFlag = !stop;
    }
    return result;
  }
  
  private int ceilDiv(int dividend, int divisor)
  {
    int quotient = dividend / divisor;
    if (dividend % divisor != 0) {
      quotient++;
    }
    return quotient;
  }
  
  public void genI(byte[] source, byte[] target, int offset, int length)
  {
    boolean stop = reverseFlag;
    int j = 0;
    for (int k = offset; k < offset + length; k++)
    {
      target[k] = source[(j++)];
      if (j >= source.length) {
        j = 0;
      }
      if (stop) {
        break;
      }
    }
  }
}
