/*
 * Gathers bytes from files, external commands, runtime values and system properties, and hashes
 * them with a message digest chosen at construction to fill a ByteBuffer of a requested size. All
 * file paths, commands, property keys and algorithm names come from the static table strings,
 * decoded once during class initialization, so callers pass only sizes. mixDigest hashes a single
 * file read, while buildMixedDigest concatenates every source into one key before hashing. Most
 * readers replace failed file access with SecureRandom bytes, and the two builders fall back to a
 * plain file read when any step throws.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class HpEntropy {
	
	
	/**
	 * Set only by the constructor; stays null when no algorithm name matches, which makes the
	 * later digest calls throw and sends both builders into their fallback branch.
	 */
	private transient MessageDigest digest;
	
	
	/**
	 * Command run by readCommandDouble, decoded during class initialization like the strings
	 * table.
	 */
	static String probeCommand = decode(toCharArray(""));
	

	
	
	
	/**
	 * Compares the name case-insensitively against five table entries in turn, so a later match
	 * overwrites an earlier one; entries 15 and 16 both select SHA384.
	 */
	public HpEntropy(String algorithm){
		if (algorithm.equalsIgnoreCase(strings[14])){
			digest = new SHA1();
		}
		
		
		if(algorithm.equalsIgnoreCase(strings[13])){
			digest = new SHA224();
		}
		
		
		if(algorithm.equalsIgnoreCase(strings[2])){
			digest = new SHA256();
		}
		if(algorithm.equalsIgnoreCase(strings[15])){
			digest = new SHA384();
		}
		if(algorithm.equalsIgnoreCase(strings[16])){
			digest = new SHA384();
		}
	}
	private static final String strings[] = {
		decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
		decode(toCharArray("")), decode(toCharArray("")),
		};
	/**
	 * XORs each char in place with a key char picked by position modulo 5, so index 7 uses the
	 * case-2 key. toCharArray never returns an empty array, so b[0] exists on the first pass of
	 * the do loop.
	 */
	private static String decode(char[] b)
    {
        int n = b.length;
        int i = 0;
        if (n <= 1 || n > i)
            do
            {
                char c = b[i];
                char c1;
                switch (i % 5)
                {
                case 0:
                    c1 = '|';
                    break;

                case 1:
                    c1 = 'Z';
                    break;

                case 2:
                    c1 = 'p';
                    break;

                case 3:
                    c1 = '?';
                    break;

                default:
                    c1 = '.';
                    break;
                }
                b[i] = (char)(c ^ c1);
                i++;
            } while (n > i);
        return (new String(b)).intern();
    }

    /**
     * A one-char string has its char XORed with '.' before decode applies its own key to index 0;
     * longer strings pass through unchanged.
     */
    private static char[] toCharArray(String s)
    {
        char ac[] = s.toCharArray();
        if (ac.length < 2)
            if (ac.length != 0)
                ac[0] ^= '.';
            else
                // an empty input never returns
                while (true)
                    ;
        return ac;
    
	}
	/**
	 * reset == 1 also requires splitSize plus rest (that is, totalSize) to be no more than 100,
	 * the length of rawBytes; otherwise the get or put throws and the catch refills buf.
	 */
	ByteBuffer mixDigest(int reset, int totalSize, int splitSize){
		ByteBuffer buf = ByteBuffer.allocate(totalSize);
		int rest = totalSize - splitSize;
		try{
			byte[] rawBytes = readEntropyFile(100);
			// Throws BufferOverflowException when the digest is longer than totalSize, which
			// routes to the catch.
			buf.put(digest.digest(rawBytes));
			buf.rewind();
			if(reset == 1){
				// With totalSize 32 and splitSize 16: digest bytes 0..15 overwrite
				// rawBytes[0..15], the loop XORs those with rawBytes[16..31], and the put then
				// writes rawBytes[16..31] into buf positions 16..31, since get left the position
				// at 16.
				buf.get(rawBytes, 0, splitSize);
				for (int i = 0; i < rest; i++)
				{
					byte tmp = rawBytes[i];
					tmp = (byte) (tmp ^ rawBytes[i+rest]); 
					rawBytes[i] = tmp;
				}
				buf.put(rawBytes,splitSize, rest);
			}
			
		} catch(Exception e){
			//can log here
			byte[] def = readEntropyFile(totalSize);
			buf.put(def);
		}
		buf.rewind();
		return buf;
	}


	/**
	 * The read loop refills buf from index 0 and stops at end of stream or at the first read
	 * returning more than one byte. A missing file or an I/O error leaves buf filled by
	 * SecureRandom, so the result is always srcBytes long.
	 */
	byte[] readEntropyFile(int srcBytes) {
		byte[] buf = new byte[srcBytes];
		FileInputStream fis = null;
		try {
		 fis = new FileInputStream(strings[17]);
		 int len = 0;
		 while ((len = fis.read(buf)) != -1 && len <= 1);}
		 catch (FileNotFoundException fnfe) {
		 SecureRandom rnd = new SecureRandom();
		 rnd.nextBytes(buf);}
		 catch (IOException uee) {
		 SecureRandom rnd = new SecureRandom();
		 rnd.nextBytes(buf);}
		 finally {
			 if (fis != null) {
			 try {
			fis.close();
			} catch (IOException ie) {
			ie.printStackTrace();
			}
			} }
		return buf;
						}
	
	ByteBuffer wrapMixDigest(int reset, int totalSize, int splitSize){
		return mixDigest(reset, totalSize, splitSize);
	}

	 /**
	  * A single read of at most 100 bytes from the process's standard output; bytes not delivered
	  * stay zero.
	  */
	 byte[] readCommandOutput() throws IOException {
		int runtimeChars = 100;
		byte[] runtimeBytes = new byte[runtimeChars];
		String[] runtimeCmd = { strings[19], strings[20], strings[18] };
		Process randomProcess = Runtime.getRuntime().exec(runtimeCmd);
		InputStream is = randomProcess.getInputStream();
		is.read(runtimeBytes);
		return runtimeBytes;
	}

	 /**
	  * The stream is opened before file.length() is used, so a missing file reaches the
	  * FileNotFoundException branch. For a file of 1000 bytes and a request of 100, the skip is
	  * uniform in 0..899. A file no longer than bytesRequired gives nextInt a bound that is not
	  * positive, which throws IllegalArgumentException; neither catch handles it.
	  */
	 byte[] readRandomSegment(int bytesRequired) {
		File file = new File(strings[1]);
		byte[] entropyBytes = new byte[bytesRequired];
		FileInputStream entropyIn = null;
		try {
		entropyIn = new FileInputStream(strings[1]);
		 entropyIn.skip(new SecureRandom().nextInt((int)file.length() - bytesRequired));
		 entropyIn.read(entropyBytes);
		}catch (FileNotFoundException ex) {
		new SecureRandom().nextBytes(entropyBytes);
		} catch (IOException ex) {
		new SecureRandom().nextBytes(entropyBytes);
			} finally {
			if (entropyIn != null) {
		 try {
		 entropyIn.close();
		} catch (IOException ex) {
		 ex.printStackTrace();
		}
		}
			}
		return entropyBytes;
		}

	/*
		 * Alternate approach to generate entropy by using an external
		 * command
	*/
	int readErrorStreamInt() {
		 /*** Initialize to a random seed */
		 int entropyInt = new SecureRandom().nextInt() & 0x7FFFFFFF;
		 // Stays 0 until parsing succeeds, so every exception path returns 0 rather than the
		 // random seed.
		 int newInt = 0;
		 String command = strings[0];
		 /*** Read the Error Stream from the Process */
		 InputStream is = null;
		 BufferedReader isb = null;
		 try {
		 Process errorProcess = Runtime.getRuntime().exec(command);
		 is = errorProcess.getErrorStream();
		 isb = new BufferedReader(new InputStreamReader(is));
		 String input = isb.readLine();
		 /*** Tokenize value into an int */
		 StringTokenizer st = new StringTokenizer(input, "");
		 // A line with only one token makes the second nextToken throw NoSuchElementException, and
		 // a null line makes the tokenizer throw; both return 0 through the catch, and the finally
		 // block still runs.
		 if (st.hasMoreTokens()) {
		 st.nextToken(); /* skip the first field */
		 input = st.nextToken();
		 newInt = Integer.parseInt(input);
		 // Only a positive parsed value replaces the random seed, so 0 or a negative reading keeps
		 // it.
		 if (newInt > 0)
		 entropyInt = newInt;
		 }
		} catch (Exception e) {
		 // the value could not be read; the unparsed value (0) is returned
		 return newInt;
		} finally {
		 /*** close the streams */
		 try {
		 if (is != null && isb != null) {
		 is.close();
		 isb.close();
		 }
		 } catch (IOException e) {
		 e.printStackTrace();
		 }
		}
		return entropyInt;
		} 



	 /**
	  * Same output layout and reset handling as mixDigest, but the hashed input is a key built
	  * from six sources in a fixed order: the error-stream int, free memory, system properties,
	  * current time, a random file segment and an entropy-file read. ISO-8859-1 maps each byte to
	  * one char, so getBytes with that charset restores the concatenated bytes exactly.
	  */
	 ByteBuffer buildMixedDigest(int reset, int totalSize,
			int splitSize) {
		ByteBuffer buf = ByteBuffer.allocate(totalSize);
		int rest = totalSize - splitSize;
		try {
		byte[] rawBytes = readEntropyFile(100);
		byte[] ert = intToBytes(readErrorStreamInt());
		String key = new String(ert, StandardCharsets.ISO_8859_1);
		key += new String(freeMemoryBytes(), StandardCharsets.ISO_8859_1);
		key += new String(systemPropertyBytes(), StandardCharsets.ISO_8859_1);
		key += new String(currentTimeBytes(), StandardCharsets.ISO_8859_1);
		key += new String(readRandomSegment(100), StandardCharsets.ISO_8859_1);
		key += new String(readEntropyFile(100), StandardCharsets.ISO_8859_1);
		buf.put(digest.digest(key.getBytes(StandardCharsets.ISO_8859_1)));
		 buf.rewind();
		 byte[] bytes = new byte[key.getBytes().length];
		for(int i=0; i<bytes.length; i++) {
		 bytes[i] = 0;
		}
		key = new String(bytes);
		 if (reset == 1) {
		buf.get(rawBytes, 0, splitSize);
		 for (int i = 0; i < rest; i++) {
		 byte tmp = rawBytes[i];
		 tmp = (byte) (tmp ^ rawBytes[i + rest]);
		 rawBytes[i] = tmp;}
		 buf.put(rawBytes, splitSize, rest);}
		 } catch (Exception e) {
		 byte[] def = readEntropyFile(totalSize);
		 buf.put(def);
		 }
		 buf.rewind();
		return buf;
		 } 

	//THIS IS FILE #2
		 byte[] readSecondFileSample(int sampleBytes) {
		File file = new File(strings[5]);
		 byte[] entropyBytes = new byte[sampleBytes];
		 FileInputStream entropyIn = null;
		 try {
		 entropyIn = new FileInputStream(strings[5]);
		 entropyIn.skip(new SecureRandom().nextInt((int) file.length() - sampleBytes));
		 entropyIn.read(entropyBytes);
		 } catch (FileNotFoundException ex) {
		 new SecureRandom().nextBytes(entropyBytes);
		 } catch (IOException ex) {
		 new SecureRandom().nextBytes(entropyBytes);
		 } finally {
		 if (entropyIn != null) {
		 try {
		 entropyIn.close();
		 } catch (IOException ex) {
		 ex.printStackTrace();
		 } 
		 }
		 } return entropyBytes;
		 }

byte[] freeMemoryBytes(){
	long freeMem = Runtime.getRuntime().freeMemory();
	return Hex.longToByteArray(freeMem);

}

/**
 * Same pattern on entry 4. The stream is closed in the try and again in finally;
 * FileInputStream.close on a closed stream has no further effect.
 */
byte[] readThirdFileSample(int byteSize){
	File file = new File(strings[4]);
	byte[] entropyBytes = new byte[byteSize];
	FileInputStream entropyIn = null;
	try {
	entropyIn = new FileInputStream(strings[4]);
	entropyIn.skip(new SecureRandom().nextInt((int) file.length() - byteSize));
	entropyIn.read(entropyBytes);
	entropyIn.close();
	} catch (FileNotFoundException ex) {
	new SecureRandom().nextBytes(entropyBytes);
	} catch (IOException ex) {
	new SecureRandom().nextBytes(entropyBytes);
	} finally {
	if (entropyIn != null) {
	try {
	entropyIn.close();
	} catch (IOException ex) {
	ex.printStackTrace();
	} 
	}
	} 
	return entropyBytes;
}

byte[] currentTimeBytes(){
	long currentTime = System.currentTimeMillis();
	return Hex.longToByteArray(currentTime);

}

//four
byte[] readFourthFileSample(int sampleBytes) {
		File file = new File(strings[21]);
		 byte[] entropyBytes = new byte[sampleBytes];
		 FileInputStream entropyIn = null;
		 try {
		 entropyIn = new FileInputStream(strings[21]);
		 entropyIn.skip(new SecureRandom().nextInt((int) file.length() -
		sampleBytes));
		 entropyIn.read(entropyBytes);
		 entropyIn.close();
		 } catch (FileNotFoundException ex) {
		 new SecureRandom().nextBytes(entropyBytes);
		 } catch (IOException ex) {
		 new SecureRandom().nextBytes(entropyBytes);
		 } finally {
		 if (entropyIn != null) {
		 try {
		 entropyIn.close();
		 } catch (IOException ex) {
		 ex.printStackTrace();
		 } 
		 }
		 } return entropyBytes;
		 }

/**
 * new String on a property that is not set throws NullPointerException, so every one of the seven
 * keys must be defined. Values are concatenated in the order 10, 11, 6, 7, 12, 9, 8 and encoded
 * with the platform default charset.
 */
byte[] systemPropertyBytes(){
	String architecture = new String(System.getProperty(strings[10]));
	String temp = new String(System.getProperty(strings[11]));
	temp += new String(System.getProperty(strings[6]));
	String osName = new String(System.getProperty(strings[7]));
	String osVersion = new String(System.getProperty(strings[12]));
	String userName = new String(System.getProperty(strings[9]));
	String userCountry = new String(System.getProperty(strings[8]));
	architecture += temp + osName + osVersion + userName + userCountry;
	
return architecture.getBytes();
}

//FIFTH 

byte[] readFifthFileSample(int sampleBytes) {
		 File file = new File(strings[24]);
		 byte[] entropyBytes = new byte[sampleBytes];
		 FileInputStream entropyIn = null;
		 try {
			 entropyIn = new FileInputStream(
					 strings[24]);
			 entropyIn.skip(new SecureRandom().nextInt((int) file.length() -
					 sampleBytes));
		 entropyIn.read(entropyBytes);
		 } catch (FileNotFoundException ex) {
		 new SecureRandom().nextBytes(entropyBytes);
		 } catch (IOException ex) {
		 new SecureRandom().nextBytes(entropyBytes);
		 } finally {
		 if (entropyIn != null) {
		 try {
		 entropyIn.close();
		 } catch (IOException ex) {
		 ex.printStackTrace();
		 } }
		 } 
			 return entropyBytes;
	 }

	/**
	 * Drains standard output completely before reading standard error. Each output byte becomes
	 * one char, so multi-byte text is not decoded. Matching lines are trimmed into a local only,
	 * so the visible effect is running the command and consuming its streams.
	 */
	void scanCommandOutput() throws IOException{
	
		 Runtime r = Runtime.getRuntime();
		 Process p = r.exec(strings[23]);
		 InputStream processOut = p.getInputStream();
		 InputStream processErr = p.getErrorStream();
		 String response = "";
		 while (true) {
		 int theChar = processOut.read();
		 if (theChar == -1)
		 break;
		 response += new Character((char) theChar).toString();
		 }
		 while (true) {
		 int theChar = processErr.read();
		 if (theChar == -1)
		 break;
		 processOut.close();
		 }
		 processErr.close();
		 
		 BufferedReader readBuffer = new BufferedReader(new
		StringReader(response));
		 while (true) {
		 String aLine = readBuffer.readLine();
		 if (aLine == null)
		 break;
		 if (!aLine.trim().startsWith(strings[22]))
		 continue;
		 aLine = aLine.substring(aLine.indexOf("") + 1, aLine.length()); 
		 aLine = aLine.trim();
		 
	 }return;
		 }

/**
 * ByteBuffer writes big-endian by default, so 258 becomes {0, 0, 1, 2}; the later order call does
 * not change bytes already written.
 */
byte[] intToBytes(int myInt) {
		ByteBuffer x = ByteBuffer.allocate(4);
		x.putInt(myInt);
		x.order(ByteOrder.BIG_ENDIAN);
		return x.array();

	}

	/**
	 * Reads lines until three empty ones have been seen, then takes the third line after them. The
	 * last space-separated field is parsed as a double. A null line or a bad field prints entry 3
	 * and leaves -1.0. The cast to long truncates, so 12.7 becomes 12.
	 */
	byte[] readCommandDouble() {
		double returnValue = -1.0;
		String line = "";
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			String cmd = probeCommand;
			/* * @b Compute: Read the command line results */
			Process commandProcess = Runtime.getRuntime().exec(cmd);
			is = commandProcess.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			int lineCount = 0;
			/*
			 * * @b Process: parse the results */
			while (lineCount < 3) {
				line = br.readLine();
				if (line.length() < 1)
					lineCount++;
			} // skip past three blank lines
			line = br.readLine();
			line = br.readLine();
			line = br.readLine(); // the value
			String[] cpuStats = line.split("")[0].split(" ");
			returnValue = Double.parseDouble(cpuStats[cpuStats.length - 1]);
		}

		catch (Exception x) {
			// the value could not be read; -1 is returned
			System.out.println(strings[3]);
		} finally {
			/* * @b Cleanup */
			try {
				if (is != null && isr != null && br != null) {
					is.close();
					isr.close();
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Hex.longToByteArray((long) returnValue);
	}

	/**
	 * Builds an instance with entry 2, which the constructor maps to SHA256, then calls each
	 * gathering method once. Results and the surrounding currentTimeMillis readings are discarded,
	 * and neither builder is called.
	 */
	public static void main(String[] args) throws IOException {
		
		HpEntropy e = new HpEntropy(strings[2]);
		
		System.currentTimeMillis();
		e.readCommandOutput();
		System.currentTimeMillis();
		    
		System.currentTimeMillis();
		e.readErrorStreamInt();
		System.currentTimeMillis();
		    
		System.currentTimeMillis();
		e.freeMemoryBytes();
		System.currentTimeMillis();
		    
		System.currentTimeMillis();
		e.systemPropertyBytes();
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.currentTimeBytes();
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.scanCommandOutput();
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readCommandDouble();
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readEntropyFile(100);
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readRandomSegment(100);
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readSecondFileSample(100);
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readThirdFileSample(100);
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readFourthFileSample(100);
		System.currentTimeMillis();

		System.currentTimeMillis();
		e.readFifthFileSample(100);
		System.currentTimeMillis();
		
	}

}
