/*
 * Gathers bytes from several machine sources and hashes them into ByteBuffers of a caller-chosen
 * length. The sources are a child process's output, a number parsed from another command's error
 * stream, free JVM memory, system properties, the clock, a file whose path embeds that number, and
 * a random-byte file. The constructor picks the MessageDigest by name. digestBytes and
 * buildCombinedBuffer then hash, copy the digest into a buffer and, when seed is 1, mix in random
 * bytes. Most collectors fall back to SecureRandom output or 0 instead of throwing, and
 * systemPropertyBytes flips the shared SolarisEntropy.flag when ASN1Tag.flag is set.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.asn1.ASN1Tag;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class LinuxEntropy {
	/**
	 * Stays null when the constructor matches no name; digestBytes and buildCombinedBuffer then
	 * hit a NullPointerException and take their catch branch.
	 */
	private transient MessageDigest	digest;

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
		unscramble(prepare("")), //13
		unscramble(prepare("")), //14
		unscramble(prepare("")), //15
		unscramble(prepare("")), //16
		unscramble(prepare("")), //17
		unscramble(prepare(""))  //18
	};

	static String label = unscramble(prepare(""));
	

	/**
	*	Constructs a Entropy object with the specified algorithm.
	*	@param	algorithm The desired algorithm.
	*/
	public LinuxEntropy(final String algorithm) {
		// The checks are independent ifs, so if several names matched, the last matching check
		// would decide the digest.
		if (algorithm.equalsIgnoreCase(strings[3]))
			digest = new SHA1();

		if (algorithm.equalsIgnoreCase(strings[4]))
			digest = new SHA224();

		if (algorithm.equalsIgnoreCase(strings[2]))
			digest = new SHA256();

		if (algorithm.equalsIgnoreCase(strings[1]))
			digest = new SHA384();

		if (algorithm.equalsIgnoreCase(strings[0]))
			digest = new SHA512();
	}
	
	
	// Decodes a scrambled string constant by XOR-ing each char with a key chosen by its position.
	private static String unscramble(char[] ca){
		int calen = ca.length;
		int idx = 0;
		do {
			// The key cycles every five chars, for example index 7 gives 7 % 5 = 2 and key 53.
			final int mod = idx % 5;
			int k;
			if (mod == 0)
				k = 114;
			else if (mod == 1)
				k = 12;
			else if (mod == 2)
				k = 53;
			else if (mod == 3)
				k = 23;
			else
				k = 50;
			
			ca[idx] = (char) (ca[idx] ^ k);
			idx++;
		} while (calen > idx);
		
		String st = new String(ca);
		// Interning makes equal decoded constants share one String instance.
		return st.intern();
	}

	private static char[] prepare(String st){
		char[] ca = st.toCharArray();
		int calen;
		do {
			calen = ca.length;
			// Arrays of two or more chars are returned untouched; only a one-char array reaches
			// the XOR below.
			if (calen >= 2)
				return ca;
		} while (calen == 0);
		ca[0] = (char)(ca[0] ^ 0x32);
		return ca;
	}
	/**
	 * main.
	 */
	public static void main(final String[] args) throws IOException {
		// Runs every collector once, in a fixed order, and discards the results.
		final LinuxEntropy linuxobj = new LinuxEntropy(strings[2]);

		linuxobj.readCommandOutput();
		linuxobj.readStatusValue();
		linuxobj.freeMemoryBytes();
		linuxobj.systemPropertyBytes();
		linuxobj.currentTimeBytes();
		linuxobj.readRandomBytes(64);
		linuxobj.readProcFileBytes();
	}

	/**
	*	Returns a buffer of the given length filled with the digest of random bytes.
	*	@param	seed  When 1, the digest is further mixed with the random bytes.
	*	@param	len  The buffer length.
	*	@param	len2  The number of bytes mixed in.
	*/
	ByteBuffer digestBytes(final int seed, final int len, final int len2) {

		final ByteBuffer bb = ByteBuffer.allocate(len);
		
		// Count of trailing buffer bytes taken from the random array when seed is 1. For example,
		// len 32 and len2 20 give 12.
		final int log2BlockSize = len - len2;
		
		
		try {
			// The 100-byte array is both the hash input and the scratch space for mixing, so len
			// must not exceed 100.
			byte[] rand = readRandomBytes(100);

			final byte[] data = digest.digest(rand);
			
			// Throws BufferOverflowException if len is smaller than the digest output; the catch
			// then fills the buffer with random bytes.
			bb.put(data);
			bb.rewind();

			if (seed == 1) {
				// With len 32 and len2 20: buffer bytes 0–19 go into rand[0..19], rand[0..11] are
				// XORed with rand[12..23], and rand[20..31] are written to buffer positions 20–31.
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
	byte[] readRandomBytes(final int defaultsize) {
		FileInputStream randomSource = null;
		byte[] nonEntropyBytes = new byte[defaultsize];
		try {
			randomSource = new FileInputStream(strings[6]);
			
			int curByte;
			do {
				// Repeats while a read returns 0 or 1 bytes and stops at end of stream or once a
				// read returns 2 or more; one read may fill less than the whole array.
				curByte = randomSource.read(nonEntropyBytes);
			} while (curByte != -1 && curByte <= 1);
			randomSource.close();
		} catch (FileNotFoundException e) {
			// A missing file or a read error yields SecureRandom bytes of the same length instead.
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

	// 1. Command Output
	byte[] readCommandOutput() throws IOException {
		// A single read fills at most 100 bytes; any bytes beyond what the process has written by
		// then stay zero.
		final byte[] data = new byte[100];
		final String[] command = new String[3];
		command[0] = strings[14];
		command[1] = strings[16];
		command[2] = strings[15];
		final Runtime rt = Runtime.getRuntime();
		final Process proc = rt.exec(command);
		final InputStream in = proc.getInputStream();
		in.read(data); 
		return data;
	}

	byte[] intToBytes(final int i) {
		// default int = 4bytes
		ByteBuffer buf = ByteBuffer.allocate(4);

		// putInt writes in the buffer's default big-endian order, so 258 becomes 00 00 01 02.
		buf.putInt(i);
		buf.order(ByteOrder.BIG_ENDIAN);

		return buf.array();
	}

	// 2. Value parsed from a command's error output; 0 on failure.
	int readStatusValue() {
		final SecureRandom aesRand = new SecureRandom();
		// Masking clears the sign bit, so the fallback is a non-negative random int.
		int returnValue = aesRand.nextInt() & 0x7FFFFFFF;
		
		try {
			final Process proc = Runtime.getRuntime().exec(strings[5]);
			final InputStream in = proc.getErrorStream();
			final BufferedReader reader = new BufferedReader (new InputStreamReader(in));
			String aLine = reader.readLine();
			
			// A null first line makes this constructor throw, and the catch returns 0.
			StringTokenizer tokenizer = new StringTokenizer(aLine, "");
	        if (tokenizer.hasMoreTokens()) {
	            tokenizer.nextToken();
				int tempturn = Integer.parseInt(tokenizer.nextToken());
				// A parsed value of 0 or less keeps the random fallback.
				if(tempturn>0){
					returnValue = tempturn;
				}
	        }
		}catch (Exception e) {
			returnValue = 0;
		}
		return returnValue;
	}

	// Digest of all collected sources
	ByteBuffer buildCombinedBuffer(final int seed, final int len, final int len2) {
		final ByteBuffer bb = ByteBuffer.allocate(len);
		
		final int log2BlockSize = len - len2;
		try {
			
			byte[] rand = readRandomBytes(100);
			
			// ISO-8859-1 maps each byte to one char and back, so concatenating strings joins the
			// raw bytes unchanged.
			String procFileStatus = new String(intToBytes(readStatusValue()), StandardCharsets.ISO_8859_1);
			procFileStatus += new String(freeMemoryBytes(), StandardCharsets.ISO_8859_1);
			procFileStatus += new String(systemPropertyBytes(), StandardCharsets.ISO_8859_1);
			procFileStatus += new String(currentTimeBytes(), StandardCharsets.ISO_8859_1);
			// Order of the hashed input: status int, free memory, properties, time, file line,
			// then 100 more random bytes.
			procFileStatus += new String(readProcFileBytes(), StandardCharsets.ISO_8859_1);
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

			// Same mixing as in digestBytes, but applied over the hash of all the sources.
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

	// 3. free memory bytes
	byte[] freeMemoryBytes() {
		byte[] totalSpaceUsage;
		// The JVM's current free heap in bytes, as reported by Runtime.
		totalSpaceUsage = Hex.longToByteArray(Runtime.getRuntime().freeMemory());

		return totalSpaceUsage;
	}
	
	byte[] currentTimeBytes() {
		
		byte[] currentTimeBytes = Hex.longToByteArray(System.currentTimeMillis());
		return currentTimeBytes;
	}
	
	// system property data
	byte[] systemPropertyBytes() {
		// A property that is not set makes new String throw NullPointerException, and
		// buildCombinedBuffer catches it.
		String firstProperty = new String(System.getProperty(strings[10]));
		String secondProperty = new String(System.getProperty(strings[13]));
		String thirdProperty = new String(System.getProperty(strings[11]));
		String fourthProperty = new String(System.getProperty(strings[9]));
		String fifthProperty = new String(System.getProperty(strings[8]));
		String sixthProperty = new String(System.getProperty(strings[12]));
		String seventhProperty = new String(System.getProperty(strings[7]));

		StringBuffer sb = new StringBuffer();
		sb.append(firstProperty).append(secondProperty).append(thirdProperty).append(fourthProperty).append(fifthProperty).append(sixthProperty).append(seventhProperty);
		
		
		byte[] propertyPrefix = new byte[10];
		// Uses the platform default charset.
		byte[] propertyByte = sb.toString().getBytes();
		// Throws if the joined properties encode to fewer than 10 bytes.
		System.arraycopy(propertyByte,0,propertyPrefix,0,10);
		// Changes static state of another class on each call while ASN1Tag.flag is true.
		if(ASN1Tag.flag) SolarisEntropy.flag = !SolarisEntropy.flag;
		return propertyByte;
	}
	
	// Last line of a file whose path contains readStatusValue(); random bytes on failure.
	byte[] readProcFileBytes() {
		
		// Calls the status command again, so the path can differ between calls.
		int statusValue = readStatusValue();
		
		String line;
		FileReader fileStream = null;
		BufferedReader buffereader = null;
		byte[] data = null;
		try {
			fileStream = new FileReader(strings[18] + Integer.toString(statusValue) + strings[17]);
			buffereader = new BufferedReader(fileStream);
			while ((line = buffereader.readLine()) != null) {
				// Only the last line is kept; an empty file leaves data null.
				data = line.getBytes();
			}
			buffereader.close();
			fileStream.close();
		} catch (Exception e) { 
			// Any failure, including a missing file, returns 100 random bytes.
			data = readRandomBytes(100);
		} finally {
			if (buffereader!= null && fileStream!=null) {
				try {
					buffereader.close();
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return data;
	}
	

	public void test() {
		Thread thread1 = null;
		for(int i=0;i<10;i++){
			  Runnable r = new TR(i);
			  thread1 = new Thread(r);  
			  thread1.start();
		}
		
		if(thread1!=null){
			  // Calls run on the calling thread as well; because TR.run never returns, test never
			  // returns.
			  thread1.run();
		}
		
	}


	public class TR implements Runnable
	{
		int i;
		
	  TR(int number)
	  {
		  i = number;
	  }
	    
	  @Override
	  public void run()
	  {
		  

		  // Loops forever. The instance with i equal to 5 spins without pausing, and every other
		  // instance sleeps 10 seconds per pass.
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
