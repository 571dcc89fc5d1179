/*
 * Hashes machine data and random bytes into ByteBuffers, like its Linux counterpart, with its own
 * string table, XOR keys and digest-name mapping. The constructor selects a SHA variant by name.
 * digestBytes hashes random bytes. buildCombinedBuffer hashes a status number, free memory, system
 * properties, the clock and random bytes, with no file-line source. Both mix random bytes into the
 * result when seed is 1, and fall back to random bytes when any step throws. The public static
 * flag is also toggled from LinuxEntropy.systemPropertyBytes.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class SolarisEntropy {

	private transient MessageDigest digest;
	/**
	 * Shared across all instances and threads without synchronization.
	 */
	public static boolean flag = false;
	public static boolean shortCircuit = false;

	/**
	 * Scrambled string constants.
	 */
	private static final String[] strings = {
		unscramble(prepare("")), //0
		unscramble(prepare("")), //1
		unscramble(prepare("")), //2
		unscramble(prepare("")), //3
		unscramble(prepare("")), //4
		unscramble(prepare("")), //5
		unscramble(prepare("")), //6
		unscramble(prepare("")), //7
		unscramble(prepare("")), //8
		unscramble(prepare("")), //9
		unscramble(prepare("")), //10
		unscramble(prepare("")), //11
		unscramble(prepare("")), //12
		unscramble(prepare(""))  //13
	};

	static String label = unscramble(prepare(""));
	
	
	/**
	*	Construct a Entropy object with the specified algorithm.
	*	@param	algorithm The desired algorithm.
	*/
	public SolarisEntropy(final String algorithm) {
		
		
		// The names map to different table indices than in LinuxEntropy. If no name matches,
		// digest stays null and the hashing methods use their fallback.
		if (algorithm.equalsIgnoreCase(strings[11]))
			digest = new SHA1();

		if (algorithm.equalsIgnoreCase(strings[9]))
			digest = new SHA224();

		if (algorithm.equalsIgnoreCase(strings[10]))
			digest = new SHA256();

		if (algorithm.equalsIgnoreCase(strings[13]))
			digest = new SHA384();

		if (algorithm.equalsIgnoreCase(strings[12]))
			digest = new SHA512();

	}
	
	// Decodes a scrambled string constant by XOR-ing each char with a key chosen by its position.
	private static String unscramble(char[] ca){
		int calen = ca.length;
		int idx = 0;
		do {
			// Five-char key cycle; index 3 gives key 38.
			final int mod = idx % 5;
			int k;
			if (mod == 0)
				k = 73;
			else if (mod == 1)
				k = 120;
			else if (mod == 2)
				k = 70;
			else if (mod == 3)
				k = 38;
			else
				k = 58;
			
			ca[idx] = (char) (ca[idx] ^ k);
			idx++;
		} while (calen > idx);
		String st = new String(ca);
		return st.intern();
	}

	private static char[] prepare(String st){
		char[] ca = st.toCharArray();
		int calen;
		do {
			calen = ca.length;
			if (calen >= 2)
				return ca;
		} while (calen == 0);
		// Only a one-char array reaches this XOR.
		ca[0] = (char)(ca[0] ^ 0x3a);
		return ca;
	}
	/**
	*	Returns a buffer of the given length filled with the digest of random bytes.
	*	@param	seed  When 1, the digest is further mixed with the random bytes.
	*	@param	len  The buffer length.
	*	@param	len2  The number of bytes mixed in.
	*/

	ByteBuffer digestBytes(final int seed, final int len, final int len2) {

		final ByteBuffer bb = ByteBuffer.allocate(len);
		
		// With len 48 and len2 32, this is 16, and rand[32..47] end up in buffer positions 32–47.
		int log2BlockSize = len - len2;
		try {
			byte[] rand = readRandomBytes(100);
			// The digest output must fit in len bytes; otherwise put throws and the catch refills
			// with random bytes.
			byte[] data = digest.digest(rand);
			bb.put(data);
			bb.rewind();
			
			if (seed == 1) {
				bb.get(rand, 0, len2);
				
				for (int i = 0; i < log2BlockSize; i++) {
					rand[i] ^= rand[i + log2BlockSize];
				}

				bb.put(rand, len2, log2BlockSize);
			}
		} catch (Exception e) {
			bb.put(readRandomBytes(len));
		}

		return (ByteBuffer) bb.rewind();
	}

	
	// Reads random bytes from a file, falling back to SecureRandom on failure.
	byte[] readRandomBytes(int seed) {
		FileInputStream randomSource = null;
		byte[] nonEntropyBytes = new byte[seed];
		try {
			randomSource = new FileInputStream(strings[8]);
			int curByte;
			do {
				// Stops at end of stream or after a read of 2 or more bytes; the stream is closed
				// only in finally.
				curByte = randomSource.read(nonEntropyBytes);
			} while (curByte != -1 && curByte <= 1);

		} catch (FileNotFoundException e) {
			new SecureRandom().nextBytes(nonEntropyBytes);
		} catch (IOException e) {
			new SecureRandom().nextBytes(nonEntropyBytes);
		} finally {
			if (randomSource != null) {
				try {
					randomSource.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return nonEntropyBytes;
	}
	
	ByteBuffer fillBuffer(final int seed, final int len, final int len2) {
		return digestBytes(seed, len, len2);
	}
	
	// Value parsed from a command's error output; 0 on failure.
	int readStatusValue() {
		int returnValue = 0;
	
		final SecureRandom aesRand = new SecureRandom();
		// Non-negative random fallback, used only when parsing succeeds with a value of 0 or less.
		int returnValue1 = aesRand.nextInt() & 0x7FFFFFFF;
		BufferedReader reader = null;
		InputStream in = null;
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(strings[0]);
			
			in = proc.getErrorStream();
			reader = new BufferedReader (new InputStreamReader(in));
			
			String aLine = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(aLine, "");
	        if (tokenizer.hasMoreTokens()) {
	            tokenizer.nextToken();
				int tempturn = Integer.parseInt(tokenizer.nextToken());
				if(tempturn>0){
					returnValue1 = tempturn;
				}
	        }
	        // Reached only when no exception occurred; any failure, including a null line, returns
	        // 0.
	        returnValue = returnValue1;
		}catch (Exception e) {
			returnValue = 0;
		} finally {
			// Closes both streams when both were opened, and logs a close failure instead of
			// throwing.
			if (in != null && reader != null) {
				try {
					in.close();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnValue;
	}

	
	byte[] intToBytes(final int i) {
		// Five bytes for a four-byte int, so 1 becomes 00 00 00 01 00, with a trailing zero.
		ByteBuffer buf = ByteBuffer.allocate(5);

		buf.putInt(i);
		buf.order(ByteOrder.BIG_ENDIAN);

		return buf.array();
	}
	
	
	// Digest of all collected sources
	ByteBuffer buildCombinedBuffer(final int seed, final int len, final int len2) {
		final ByteBuffer bb = ByteBuffer.allocate(len);
		
		int log2BlockSize = len - len2;
		try {
			
			byte[] rand = readRandomBytes(100);
			
			// Each source goes through ISO-8859-1, which keeps every byte value, before the joined
			// bytes are hashed.
			String procFileStatus = new String(intToBytes(readStatusValue()), StandardCharsets.ISO_8859_1);
			
			procFileStatus += new String(freeMemoryBytes(), StandardCharsets.ISO_8859_1);

			procFileStatus += new String(systemPropertyBytes(), StandardCharsets.ISO_8859_1);

			procFileStatus += new String(currentTimeBytes(), StandardCharsets.ISO_8859_1);

			// Fresh random bytes, separate from rand, which is reserved for the mixing below.
			procFileStatus += new String(readRandomBytes(100), StandardCharsets.ISO_8859_1);
			
			byte[] procFileStatumbyte = procFileStatus.getBytes(StandardCharsets.ISO_8859_1);
			
			final byte[] data = digest.digest(procFileStatumbyte);
			
			bb.put(data);
			bb.rewind();
			
			int declen =procFileStatumbyte.length;
			byte[] dec = new byte[declen];
			for(int i=0; i<dec.length; i++){
				dec[i] = 0;
			}
			new String(dec);
			
			// Copies the first len2 digest bytes into rand, XORs the first len − len2 of them with
			// the next ones, then writes rand's bytes from len2 onward into the rest of the
			// buffer.
			if (seed == 1) {
				
				bb.get(rand, 0, len2);
				
				for (int i = 0; i < log2BlockSize; i++) {
					rand[i] ^= rand[i + log2BlockSize];
				}

				bb.put(rand, len2, log2BlockSize);
			}
		} catch (Exception e) {
			bb.put(readRandomBytes(len));
		}

		return (ByteBuffer) bb.rewind();
	}
	// 2. memory info
	byte[] freeMemoryBytes() {
		byte[] totalSpaceUsage;
		
		// Free JVM heap as reported by Runtime, converted by Hex.longToByteArray.
		totalSpaceUsage = Hex.longToByteArray(Runtime.getRuntime().freeMemory());

		return totalSpaceUsage;
	}

	// 3. system current time data
	byte[] currentTimeBytes() {
		
		byte[] currentTimeBytes = Hex.longToByteArray(System.currentTimeMillis());
		return currentTimeBytes;
	}
	
	// 4. system property data
	byte[] systemPropertyBytes() {
		// An unset property throws NullPointerException here, which buildCombinedBuffer turns into
		// its random fallback.
		String firstProperty = new String(System.getProperty(strings[2]));
		String secondProperty = new String(System.getProperty(strings[1]));
		String thirdProperty = new String(System.getProperty(strings[5]));
		String fourthProperty = new String(System.getProperty(strings[3]));
		String fifthProperty = new String(System.getProperty(strings[7]));
		String sixthProperty = new String(System.getProperty(strings[4]));
		String seventhProperty = new String(System.getProperty(strings[6]));

		StringBuffer sb = new StringBuffer();
		sb.append(firstProperty).append(secondProperty).append(thirdProperty).append(fourthProperty).append(fifthProperty).append(sixthProperty).append(seventhProperty);
		
		// Encoded with the platform default charset.
		byte[] propertyByte = sb.toString().getBytes();
		
		return propertyByte;
	}
	

	public class TR implements Runnable
	{
		/**
		 * Has no constructor, so it stays 0 unless set directly; run then takes the sleeping
		 * branch.
		 */
		int i;

		@Override
		public void run()
		{
			

			// Never exits. The i equal to 5 case loops without sleeping, and any other value
			// sleeps 10 seconds per pass.
			while(true){
				
				if(i==5){
				}else{
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
