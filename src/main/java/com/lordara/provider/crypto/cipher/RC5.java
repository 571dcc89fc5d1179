/*
 * Implements the RC5 block cipher for 16-, 32- or 64-bit words on top of BlockCipher. An
 * engineInit overload that takes an RC5ParameterSpec, given directly or pulled from
 * AlgorithmParameters, fixes the rounds, word size, block size, mask and constants. setKey then
 * expands the key into the subkey table S, which encryptBlock and decryptBlock read for every
 * block. Words are packed little-endian by readWord and writeWord. Each arithmetic result is
 * masked with fMask, so one long can emulate any of the three word sizes.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.RC5ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

public class RC5 extends BlockCipher {
  /**
   * Number of rounds; S holds 2*(round+1) subkeys, two per round plus two for the whitening steps.
   */
  protected short      round;
    protected short      wordSize = 32;  // in bits
    protected short      wordBytes = 4;  // bytes in a word
    protected long    P;
    protected long    Q;
    /**
     * Keeps only the low wordSize bits; each add, subtract and shift result is ANDed with it to
     * give wordSize-bit arithmetic inside a long.
     */
    protected long    fMask;
    protected long[] S;
    protected int     version;
    protected byte[] ivec = null;
    
    final long magicP16 = 47073,
        magicQ16 = 40503,
        magicP32 = 3084996963L,
        magicQ32 = 2654435769L,
        magicP64 = -5196783011329398165L,
        magicQ64 = -7046029254386353131L,
        mask16 = 65535,
        mask32 = 4294967295L,
        mask64 = -1;

    public RC5()
    {
        // Default of two 32-bit words; engineInit resets it from the word size in the spec.
        setBlockSize(8);
    }

    /*
     * read a word from a byte array; bytes past the end of the array count as zero
     */
    long readWord(byte[] b, int ofs) {
        long a=0;
        // Little-endian: byte i fills bits 8*i to 8*i+7, so the bytes 01 02 00 00 give 0x0201.
        for( int i=0; i<wordBytes && i + ofs < b.length; ++i ) {
            long bb = b[ i + ofs ] & 0xff;
            bb <<= 8*i;
            a += bb;
        }
        return a;
    }

    /*
     * write a byte array from a word
     */
    void writeWord(long w, byte[] b, int ofs) {
        // Inverse of readWord, least significant byte first; there is no bounds check here, so out
        // must have wordBytes bytes free from ofs.
        for( int i=0; i<wordBytes; ++i ) {
            b[ ofs + i ] = (byte) ((w>>>(i*8)) & 0xFF);
        }
    }

    protected int decryptBlock(byte[] in, int inOffset, int inLength,
            byte[] out, int outOffset) {
        long a = readWord(in, inOffset);
        long b = readWord(in, inOffset+wordBytes);
        // Undoes the rounds in reverse order. wordSize-1&a parses as (wordSize-1)&a, the rotation
        // count a mod wordSize; the left shift by the complement ORed with the unsigned right
        // shift forms a right rotation, and fMask drops bits pushed above the word.
        for(int i=round; i>=1; --i){
            b = ((b-S[2*i+1])&fMask);
            b = ((b << (wordSize-(wordSize-1&a)) | b >>> (wordSize-1&a)) ^ a)&fMask;
            a = (((a&fMask)-S[2*i])&fMask);
            a = ((a << (wordSize-(wordSize-1&b)) | a >>> (wordSize-1&b)) ^ b)&fMask;
        }
        // Removes the two whitening subkeys that encryptBlock adds first.
        b = ((b-S[1])       &fMask);
        a = ((a-S[0])       &fMask);
        writeWord(a, out, outOffset);
        writeWord(b, out, wordBytes+outOffset);
        return wordBytes*2;
    }


    protected int encryptBlock(byte[] in, int inOffset, int inLength,
            byte[] out, int outOffset) {
        long a = readWord(in, inOffset);
        long b = readWord(in, inOffset+wordBytes);
        // Whitening with the first two subkeys before any round.
        a = ((a+S[0])&fMask);
        b = ((b+S[1])&fMask);
        for(int i=1; i<=round; ++i){
            // Each half is XORed with the other, rotated left by the other's low bits, then gets
            // the next subkey; the b line uses the a just computed, which is why decryptBlock
            // restores b before a.
            a = (((a^b) << (wordSize-1&b) | (a^b) >>> (wordSize-(wordSize-1&b)))+S[2*i])&fMask;
            b = (((b^a) << (wordSize-1&a) | (b^a) >>> (wordSize-(wordSize-1&a)))+S[2*i+1])&fMask;
        }
        writeWord(a, out, outOffset);
        writeWord(b, out, outOffset+wordBytes);
        return wordBytes*2;
    }

    protected byte[] engineGetIV() {
        // Returns a copy so callers cannot change the stored IV, or null when no spec supplied
        // one.
        return ivec == null ? null : (byte []) ivec.clone();
    }
    protected void engineInit(int opmode, java.security.Key key,
    		                  java.security.SecureRandom random)
    {
      // RC5 has no default rounds or word size: without a parameter spec the init fails
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }

    protected void engineInit(int paramInt, java.security.Key key,
		      AlgorithmParameters params, java.security.SecureRandom random)
    throws InvalidAlgorithmParameterException {

      // Stays null when no AlgorithmParameters are given, and the spec-based engineInit rejects
      // null.
      AlgorithmParameterSpec spec = null;

      if (params != null) {
        try {
          // Asks for a spec of the class named by strings2[1]; any failure, including an unknown
          // class, becomes InvalidAlgorithmParameterException with strings2[0] followed by the
          // cause.
          spec = params.getParameterSpec((Class) Class.forName(strings2[1]));
        } catch (Exception e) {
          throw new InvalidAlgorithmParameterException(strings2[0] + e);
        }
      }

      engineInit(paramInt, key, spec, random);

    }

  protected void engineInit(int opmode, java.security.Key key,
    		      AlgorithmParameterSpec params, java.security.SecureRandom random)
  {
    // Only an RC5ParameterSpec is accepted; null or any other spec reaches the throw at the end.
    if (params instanceof RC5ParameterSpec)
    {
      RC5ParameterSpec p = (RC5ParameterSpec) params;
      round = (short) p.getRounds();
      version = p.getVersion();
      // Only version 16 passes; sneakyThrow lets this checked exception leave a method that
      // declares none.
      if (version != 16) throw sneakyThrow(new InvalidAlgorithmParameterException(
                                    strings2[3] + version));
      wordSize = (short) p.getWordSize();
      // Block size is two words: 16 bits gives 4 bytes, 32 gives 8, 64 gives 16.
      wordBytes = (short)(wordSize/8);
      setBlockSize(wordBytes*2);
      // initialize magic numbers according to wordsize
      if (wordSize <= 16) {
        P = magicP16;
        Q = magicQ16;
        fMask = mask16;
      }
      else {
        if (wordSize <= 32) {
          P = magicP32;
          Q = magicQ32;
          fMask = mask32;
        }
        else {
          P = magicP64;
          Q = magicQ64;
          fMask = mask64;
        }
      }

      // Cloned so later changes to the spec's array do not reach this cipher.
      if (p.getIV() != null)
        ivec = (byte[]) p.getIV().clone();

      // round, wordSize, P, Q and fMask are all assigned by this point, and setKey reads every one
      // of them to build S.
      super.engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
      return;
    }

    throw sneakyThrow(new InvalidAlgorithmParameterException(strings2[2]));
  }

    /**
     * Key expansion: packs the key bytes into words, fills S from P and Q, then mixes the key
     * words and S into each other.
     */
    protected void setKey(java.security.Key key) {
        byte[] keys = key.getEncoded();
        short nStoredWords;
        // Step 1: map bytes to words
        short nKeyLen = (short)keys.length;
        // a zero-length key still gets one (zero) word
        if (nKeyLen==0) nStoredWords = 1;
        else nStoredWords = (short) ((nKeyLen + wordBytes - 1) / wordBytes);
        long []kl = new long[nStoredWords];
        kl[0] = 0;   // just in case of zero-length key

        int j=0; // stored word counter
        // convert (and store) a key word from each 'wordBytes' key bytes
        for (int i=0; i<nKeyLen; i+=wordBytes)
            kl[j++ /*word counter*/ ] = readWord(keys, i);

        // Step 2: compute
        short tableSize = (short)(2*(round+1));
        S = new long[tableSize];

        // Initialize the subkey table from the magic constants
        S[0] = P;
        // Arithmetic progression: S[i] = P + i*Q modulo 2^wordSize.
        for (int i = 1; i < tableSize; i++) {
          S[i] =
              (S[i-1] + Q);
          S[i] &= fMask;
        }

        // Three passes over the larger of S and the key words, so every entry of both is rewritten
        // at least three times; 12 rounds give 26 subkeys and, for a 16-byte key, 78 steps.
        short iterationLimit=tableSize;
        if (tableSize < nStoredWords)
            iterationLimit = nStoredWords;
        long A=0, B=0;
        int sti=0, kji=0;
        for (int i=0; i<iterationLimit*3; ++i) {
            A = (S[sti] + A + B) & fMask;
            // Rotate left by 3; wordSize-1&3 is 3 for 16, 32 and 64.
            A = (A << 3  | A >>> (wordSize-(wordSize-1&3))) & fMask;
            S[sti] = A;
            // The two indices wrap separately because tableSize and nStoredWords can differ.
            sti = (short) ((sti+1) % tableSize);

            // the rotation uses the sum of A and the previous B
            long rotation = A + B;
            B = (kl[kji] + A + B) & fMask;
            // The count wordSize-1&rotation lies in 0 to wordSize-1.
            B = ((B << (wordSize-1&rotation) | B >>> (wordSize-(wordSize-1&rotation))) & fMask);
            kl[kji] = B;
            kji = (short) ((kji+1) % nStoredWords);
        }
    }

    /*
     * throws a checked exception from a method that does not declare it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so no throws clause is needed; the
        // return type only lets callers write throw sneakyThrow(...), and the method itself never
        // returns.
        throw (T) thrown;
    }

    /**
     * Entries 0, 2 and 3 are exception message texts and entry 1 is the spec class name used by
     * the engineInit overloads.
     */
    private static final String[] strings2;

    static
    {
      String a[] = new String[4];
      char[] t1 = "".toCharArray();
      for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
        t1[t2] = (char) (t1[t2] ^
          (char) (t2 % 5 == 0 ? 0x60 : t2 % 5 == 1 ? 0x3D : t2 % 5 == 2 ? 0x16 : t2 % 5 == 3 ? 0x21 : 0x54)
        );
      a[0] = new String(t1).intern();
      t1 = "".toCharArray();
      for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
        t1[t2] = (char) (t1[t2] ^
          (char) (t2 % 5 == 0 ? 0x60 : t2 % 5 == 1 ? 0x3D : t2 % 5 == 2 ? 0x16 : t2 % 5 == 3 ? 0x21 : 0x54)
        );
      a[1] = new String(t1).intern();
      t1 = "".toCharArray();
      for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
        t1[t2] = (char) (t1[t2] ^
          (char) (t2 % 5 == 0 ? 0x60 : t2 % 5 == 1 ? 0x3D : t2 % 5 == 2 ? 0x16 : t2 % 5 == 3 ? 0x21 : 0x54)
        );
      a[2] = new String(t1).intern();
      t1 = "".toCharArray();
      for (int t2 = 0, t6 = t1.length; t6 > t2; ++t2)
        t1[t2] = (char) (t1[t2] ^
          (char) (t2 % 5 == 0 ? 0x60 : t2 % 5 == 1 ? 0x3D : t2 % 5 == 2 ? 0x16 : t2 % 5 == 3 ? 0x21 : 0x54)
        );
      a[3] = new String(t1).intern();
      strings2 = a;
    }
}
