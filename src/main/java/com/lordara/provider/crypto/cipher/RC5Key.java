/*
 * Holds RC5 key bytes as a SecretKey for both javax.crypto and the provider's own interface.
 * Serialization is Externalizable, with a one-byte length prefix, and zeroize clears the bytes in
 * place.
 */
package com.lordara.provider.crypto.cipher;

import javax.crypto.SecretKey;

public class RC5Key implements com.lordara.cryptox.Zeroizable,
  SecretKey, com.lordara.cryptox.SecretKey,
  java.io.Externalizable
{
  /**
   * Copies the array, so later changes by the caller leave the key unchanged.
   */
  public RC5Key(byte[] key) {
    keyData = new byte[key.length];
    System.arraycopy(key, 0, keyData, 0, key.length);
  }

  /**
   * Leaves keyData null until readExternal fills it.
   */
  public RC5Key() {

  }

  public String getAlgorithm() {
    return strings[1];
  }

  public byte[] getEncoded() {
     // Hands out a fresh copy on each call; zeroize does not clear copies already returned.
     byte[] desKey = new byte[keyData.length];
     System.arraycopy(keyData, 0, desKey, 0, keyData.length);
     return desKey;
  }

  public String getFormat() {
    return strings[0];
  }
  public void readExternal(java.io.ObjectInput input) throws java.io.IOException {
    // Reads the length written by writeExternal as one unsigned byte, 0 to 255, then exactly that
    // many key bytes.
    int input1 = input.read();
    keyData = new byte[input1];
    input.readFully(keyData, 0, input1);
  }

  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
    // Only the low eight bits of the length are written, matching the single byte readExternal
    // reads.
    output.write((byte) keyData.length);
    output.write(keyData);
  }

  public void zeroize() {
    for (int i = 0; i < keyData.length; ++i) keyData[i] = 0;
  }

  /* instance variables */
  private byte keyData[];

  private static final String[] strings;

  static {
    String a[] = new String[2];
    char[] t1 = "".toCharArray();
    for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
      t1[t2] = (char) (t1[t2] ^
        (char) (t2 % 5 == 0 ? 0x2E : t2 % 5 == 1 ? 0x3F : t2 % 5 == 2 ? 0x4C : t2 % 5 == 3 ? 0x3D : 0x34)
      );
    a[0] = new String(t1).intern();
    t1 = "".toCharArray();
    for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
      t1[t2] = (char) (t1[t2] ^
        (char) (t2 % 5 == 0 ? 0x2E : t2 % 5 == 1 ? 0x3F : t2 % 5 == 2 ? 0x4C : t2 % 5 == 3 ? 0x3D : 0x34)
      );
    a[1] = new String(t1).intern();
    strings = a;
  }
}
