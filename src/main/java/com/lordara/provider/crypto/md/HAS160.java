/*
 * Computes the 20-byte HAS-160 hash. Input bytes collect in a 64-byte buffer, and each full buffer
 * is read as 16 little-endian words and compressed into the five-word state by processBlock.
 * _engineDigest pads the input, writes out the state little-endian and resets. byteCount both
 * counts the input and indexes the buffer, so all buffering depends on it.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

/**
 * HAS-160 (TTAS.KO-12.0011/R2), the Korean 160-bit hash. No served library provides it, so the
 * compression is written here. Words are little-endian, as in MD5.
 */
public class HAS160 extends MessageDigest implements Cloneable
{
  private static final int[] ROT_A = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };
  private static final int[] ROT_B = { 10, 17, 25, 30 };
  private static final int[] K = { 0, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC };
  private static final int[][] ORDER = {
      { 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
      { 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
      { 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
      { 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 } };
  // the words XOR-ed into X[16..19] in each round
  private static final int[][] EXTRA = {
      { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
      { 3, 6, 9, 12, 15, 2, 5, 8, 11, 14, 1, 4, 7, 10, 13, 0 },
      { 12, 5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3 },
      { 7, 2, 13, 8, 3, 14, 9, 4, 15, 10, 5, 0, 11, 6, 1, 12 } };

  private int[] state = new int[5];
  private byte[] buffer = new byte[64];
  private long byteCount;

  public HAS160()
  {
    super("HAS160");
    _engineReset();
  }

  /**
   * Compresses one block into the 5-word state. x holds the 16 message words (little-endian
   * already applied) in x[0..15]; further entries are ignored.
   */
  public static void processBlock(int[] state, int[] x)
  {
    // w[16..19] hold the round's extra words, so ORDER entries from 16 to 19 pick these words
    // instead of message words. They are worked out again at the start of each of the four rounds.
    int[] w = new int[20];
    System.arraycopy(x, 0, w, 0, 16);
    int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
    for (int r = 0; r < 4; r++)
    {
      for (int i = 0; i < 4; i++)
      {
        int[] ex = EXTRA[r];
        w[16 + i] = w[ex[4 * i]] ^ w[ex[4 * i + 1]] ^ w[ex[4 * i + 2]] ^ w[ex[4 * i + 3]];
      }
      for (int j = 0; j < 20; j++)
      {
        int f;
        // Round 0 uses the choose function, round 2 uses c ^ (b | ~d), and rounds 1 and 3 use the
        // XOR of all three words.
        if (r == 0)
          f = (b & c) | (~b & d);
        else if (r == 2)
          f = c ^ (b | ~d);
        else
          f = b ^ c ^ d;
        int t = Integer.rotateLeft(a, ROT_A[j]) + f + e + w[ORDER[r][j]] + K[r];
        e = d;
        d = c;
        // Each round rotates b by its own fixed amount from ROT_B, while a is rotated by a
        // per-step amount from ROT_A.
        c = Integer.rotateLeft(b, ROT_B[r]);
        b = a;
        a = t;
      }
    }
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
    state[4] += e;
  }

  private void compressBuffer()
  {
    int[] x = new int[16];
    for (int i = 0; i < 16; i++)
      x[i] = (buffer[4 * i] & 0xff) | (buffer[4 * i + 1] & 0xff) << 8
          | (buffer[4 * i + 2] & 0xff) << 16 | (buffer[4 * i + 3] & 0xff) << 24;
    processBlock(state, x);
  }

  protected void _engineUpdate(byte input)
  {
    buffer[(int) (byteCount & 63)] = input;
    byteCount++;
    // A block is compressed when the count reaches a multiple of 64, so the buffer index wraps to
    // 0 for the next byte.
    if ((byteCount & 63) == 0)
      compressBuffer();
  }

  protected void _engineUpdate(byte[] input, int offset, int len)
  {
    for (int i = 0; i < len; i++)
      _engineUpdate(input[offset + i]);
  }

  protected byte[] _engineDigest()
  {
    // The length is taken before any padding is added. For "abc", bits = 24: 0x80 makes 4 bytes,
    // zeros bring the count to 56, and the eight little-endian length bytes reach 64, so one block
    // is compressed. With 56 message bytes the zeros run on through 64 to 120, so two blocks are
    // compressed.
    long bits = byteCount << 3;
    _engineUpdate((byte) 0x80);
    while ((byteCount & 63) != 56)
      _engineUpdate((byte) 0);
    for (int i = 0; i < 8; i++)
      _engineUpdate((byte) (bits >>> (8 * i)));
    byte[] out = new byte[20];
    for (int i = 0; i < 20; i++)
      out[i] = (byte) (state[i / 4] >>> (8 * (i % 4)));
    _engineReset();
    return out;
  }

  protected void _engineReset()
  {
    state[0] = 0x67452301;
    state[1] = 0xEFCDAB89;
    state[2] = 0x98BADCFE;
    state[3] = 0x10325476;
    state[4] = 0xC3D2E1F0;
    byteCount = 0;
  }

  protected int _engineGetDigestLength()
  {
    return 20;
  }

  public Object clone() throws CloneNotSupportedException
  {
    HAS160 copy = (HAS160) super.clone();
    copy.state = (int[]) state.clone();
    copy.buffer = (byte[]) buffer.clone();
    return copy;
  }
}
