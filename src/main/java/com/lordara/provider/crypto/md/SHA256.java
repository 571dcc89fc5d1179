/*
 * Hashes a byte stream into a 32-byte digest with the SHA-256 block structure, whose rotation and
 * shift counts match the sigma functions here. Bytes collect in buffer until 64 are present; then
 * they are read as 16 big-endian words into schedule and processBlock mixes them into the
 * eight-word hashState. byteCount counts every byte ever fed in, so its low six bits give the
 * buffer position. _engineDigest pads the message, runs the last block, writes the state out
 * big-endian and resets the object for the next message.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

public class SHA256
  extends MessageDigest
{
  /**
   * Each method that loops reads this once at entry; any nonzero value makes every loop in that
   * method exit after its first pass.
   */
  public static int breakFlag = 0;
  
  private static final String algorithmName;
  
  /**
   * Words 0 to 15 are loaded from one input block; processBlock derives words 16 to 63 from them
   * in place.
   */
  int[] schedule = new int[64];
  int[] hashState = new int[8];
  byte[] buffer = new byte[64];
  /**
   * Total bytes hashed since the last reset, not just those buffered, so its low six bits are the
   * next buffer slot.
   */
  int byteCount;
  
  private static int bigSigma0(int x)
  {
    return rotateRight(x, 2) ^ rotateRight(x, 13) ^ rotateRight(x, 22);
  }
  
  private static int shiftRight(int value, int bits)
  {
    return value >>> bits;
  }
  
  private static int choose(int x, int y, int z)
  {
    // Picks each bit from y where x is 1 and from z where x is 0; XOR with all ones is bitwise
    // NOT.
    return x & y ^ (x ^ 0xFFFFFFFF) & z;
  }
  
  private static final int readInt(byte[] bytes, int offset)
  {
    // The masks drop the sign extension each negative byte gets when promoted to int.
    return (bytes[(offset + 0)] << 24 & 0xFF000000) | (bytes[(offset + 1)] << 16 & 0xFF0000) | (bytes[(offset + 2)] << 8 & 0xFF00) | (bytes[(offset + 3)] << 0 & 0xFF);
  }
  
  private static final void writeInt(byte[] bytes, int offset, int value)
  {
    bytes[(offset + 0)] = ((byte)(value >>> 24 & 0xFF));
    bytes[(offset + 1)] = ((byte)(value >>> 16 & 0xFF));
    bytes[(offset + 2)] = ((byte)(value >>> 8 & 0xFF));
    bytes[(offset + 3)] = ((byte)(value >>> 0 & 0xFF));
  }
  
  private static int bigSigma1(int x)
  {
    return rotateRight(x, 6) ^ rotateRight(x, 11) ^ rotateRight(x, 25);
  }
  
  private static int rotateRight(int value, int bits)
  {
    // Shifting left by 32 - bits puts the low bits that the unsigned right shift discards at the
    // top.
    return value << 32 - bits | value >>> bits;
  }
  
  private static int majority(int x, int y, int z)
  {
    // Each result bit is whichever value at least two of the three inputs hold.
    return x & z ^ x & y ^ y & z;
  }
  
  private static int smallSigma0(int x)
  {
    return rotateRight(x, 7) ^ rotateRight(x, 18) ^ shiftRight(x, 3);
  }
  
  private static int smallSigma1(int x)
  {
    return rotateRight(x, 17) ^ rotateRight(x, 19) ^ shiftRight(x, 10);
  }
  
  public static final void processBlock(int[] state, int[] w)
  {
    int stop = breakFlag;
    // Builds each new word from four earlier ones, so the words must be filled in ascending order.
    for (int t = 16; t < 64; t++)
    {
      w[t] = (smallSigma1(w[(t - 2)]) + w[(t - 7)] + smallSigma0(w[(t - 15)]) + w[(t - 16)]);
      if (stop != 0) {
        break;
      }
    }
    int a = state[0];
    int b = state[1];
    int c = state[2];
    int d = state[3];
    int e = state[4];
    int f = state[5];
    int g = state[6];
    int h = state[7];
    for (int t = 0; t < 64; t++)
    {
      int t1 = h + bigSigma1(e) + choose(e, f, g) + roundConstants[t] + w[t];
      int t2 = bigSigma0(a) + majority(a, b, c);
      h = g;
      g = f;
      f = e;
      e = d + t1;
      d = c;
      c = b;
      b = a;
      a = t1 + t2;
      if (stop != 0) {
        break;
      }
    }
    // The working variables are added back onto the incoming state, not substituted for it.
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
    state[4] += e;
    state[5] += f;
    state[6] += g;
    state[7] += h;
  }
  
  @Override
  protected void _engineUpdate(byte input)
  {
    int stop = breakFlag;
    this.buffer[(this.byteCount & 0x3F)] = input;
    // A block is consumed when its 64th byte lands at index 63, before byteCount moves on to the
    // next block.
    if ((this.byteCount & 0x3F) == 63)
    {
      for (int i = 0; i < 16; i++)
      {
        this.schedule[i] = readInt(this.buffer, i * 4);
        if (stop != 0) {
          break;
        }
      }
      processBlock(this.hashState, this.schedule);
    }
    this.byteCount += 1;
  }
  
  @Override
  protected void _engineUpdate(byte[] input, int offset, int length)
  {
    int stop = breakFlag;
    // Feeds single bytes until one byte is missing from a block; the next byte then completes and
    // processes it.
    while (((this.byteCount & 0x3F) != 63) && (length > 0))
    {
      engineUpdate(input[offset]);
      length--;
      offset++;
      if (stop != 0) {
        break;
      }
    }
    if (length == 0) {
      return;
    }
    int i = offset++;
    engineUpdate(input[i]);
    length--;
    // Hashes whole 64-byte blocks straight from the input. The strict test leaves 1 to 64 bytes
    // for the byte path: byteCount 60 and length 200 gives 3 plus 1 single bytes, three direct
    // blocks and 4 buffered bytes.
    while (length > 64)
    {
      for (i = 0; i < 16; i++)
      {
        this.schedule[i] = readInt(input, offset);
        offset += 4;
        if (stop != 0) {
          break;
        }
      }
      this.byteCount += 64;
      length -= 64;
      processBlock(this.hashState, this.schedule);
      if (stop != 0) {
        break;
      }
    }
    for (i = 0; i != length; i++)
    {
      engineUpdate(input[(offset + i)]);
      if (stop != 0) {
        break;
      }
    }
  }
  
  public SHA256()
  {
    super(algorithmName);
    engineReset();
  }
  
  @Override
  protected byte[] _engineDigest()
  {
    int stop = breakFlag;
    // Taken before padding, and widened to long before the shift so counts of 2^28 bytes or more
    // do not overflow.
    long bitLength = (long)this.byteCount << 3;
    engineUpdate((byte)-128);
    // Zero-fills to offset 56 and leaves eight bytes for the length; when the 0x80 byte ends past
    // offset 56, the zeros complete a block and padding goes on in a fresh one.
    while ((this.byteCount & 0x3F) != 56)
    {
      engineUpdate((byte)0);
      if (stop != 0) {
        break;
      }
    }
    for (int i = 0; i < 14; i++)
    {
      this.schedule[i] = readInt(this.buffer, i * 4);
      if (stop != 0) {
        break;
      }
    }
    // The 64-bit bit count fills the last two words, high half first.
    this.schedule[14] = ((int)(bitLength >>> 32 & 0xFFFFFFFFFFFFFFFFL));
    this.schedule[15] = ((int)(bitLength & 0xFFFFFFFFFFFFFFFFL));
    processBlock(this.hashState, this.schedule);
    byte[] digest = new byte[32];
    writeInt(digest, 0, this.hashState[0]);
    writeInt(digest, 4, this.hashState[1]);
    writeInt(digest, 8, this.hashState[2]);
    writeInt(digest, 12, this.hashState[3]);
    writeInt(digest, 16, this.hashState[4]);
    writeInt(digest, 20, this.hashState[5]);
    writeInt(digest, 24, this.hashState[6]);
    writeInt(digest, 28, this.hashState[7]);
    engineReset();
    return digest;
  }
  
  @Override
  protected int _engineGetDigestLength()
  {
    return 32;
  }
  
  @Override
  protected void _engineReset()
  {
    this.hashState[0] = 1779033703;
    this.hashState[1] = -1150833019;
    this.hashState[2] = 1013904242;
    this.hashState[3] = -1521486534;
    this.hashState[4] = 1359893119;
    this.hashState[5] = -1694144372;
    this.hashState[6] = 528734635;
    this.hashState[7] = 1541459225;
    this.byteCount = 0;
  }
  
  @Override
  public Object clone()
  {
    SHA256 copy = new SHA256();
    System.arraycopy(this.hashState, 0, copy.hashState, 0, this.hashState.length);
    System.arraycopy(this.schedule, 0, copy.schedule, 0, this.schedule.length);
    copy.byteCount = this.byteCount;
    System.arraycopy(this.buffer, 0, copy.buffer, 0, this.buffer.length);
    return copy;
  }
  
  // Decodes the algorithm name by XOR with a key cycling over five values.
  static
  {
    char[] chars = "FJ\027\037w 4".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 21;
        break;
      case 1: 
        key = 2;
        break;
      case 2: 
        key = 86;
        break;
      case 3: 
        key = 50;
        break;
      default: 
        key = 69;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    algorithmName = new String(chars).intern();
  }
  
  /**
   * One constant per round, indexed by the round number t in processBlock.
   */
  private static final int[] roundConstants = { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998 };
}
