/*
 * Produces seed bytes by hashing bytes read from a system source through a digest chosen in the
 * constructor, optionally mixed with a process value, free memory, system properties and the
 * clock. readSeed supplies the raw bytes and falls back to a HashDRBG when the source cannot be
 * opened or read. generateBytes and generateMixed hash those bytes, and generate simply calls
 * generateBytes. Any exception inside a generator, including a digest left null because no name
 * matched, is answered with nBytes of raw seed, and every result comes back rewound to position
 * zero.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;
import com.lordara.provider.crypto.random.HashDRBG;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class AixEntropy {
	/**
	 * Decoded once at class load and then used by index: as digest names, a file path for
	 * FileInputStream, a command for exec, system property keys and message text.
	 */
	private static final String stringTable[] = {
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))),
			(decodeString(prepareChars(""))) };
	// Single-character strings get an extra XOR before decoding
	private static char[] prepareChars(String source) {
		char [] cs = source.toCharArray();
		int length;
		do {
			length = cs.length;
			if (length >= 2) return cs;
		} while (length == 0);
		// A one-character string is XORed here with 110 and again in decodeString at position 0
		// with 99, so its net key is 110 ^ 99 = 13.
		cs[0] = (char) (cs[0] ^ 110);
		return cs;
	}
	// XORs every character with a key that repeats every five positions
	private static String decodeString(final char [] cs)
    {
        {
            final int length = cs.length;
            int offset = 0;
            do
            {
                final char c = cs[offset];
                int n = 0;
                // The key cycles through five values by position, so position 7 uses 7 % 5 = 2,
                // which gives key 92.
                switch (offset % 5) {
                    case 0: {
                        n = 99;
                        break;
                    }
                    case 1: {
                        n = 37;
                        break;
                    }
                    case 2: {
                        n = 92;
                        break;
                    }
                    case 3: {
                        n = 15;
                        break;
                    }
                    default: {
                        n = 110;
                        break;
                    }
                }
                cs[offset] = (char)(c ^ n);
                ++offset;
            } while (length > offset);
        }
        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(cs).intern();
    }
	/**
	 * Stays null unless the constructor matched a name.
	 */
	private transient MessageDigest digest;
	static String osTag = (decodeString(prepareChars("")));

	public AixEntropy(String algorithm) {
		// Each test runs on its own, so the last matching entry decides the digest and an
		// unmatched name leaves it null.
		if (algorithm.equalsIgnoreCase(stringTable[9])) digest = new SHA1();
		if (algorithm.equalsIgnoreCase(stringTable[8])) digest = new SHA224();
		if (algorithm.equalsIgnoreCase(stringTable[7])) digest = new SHA256();
		if (algorithm.equalsIgnoreCase(stringTable[11])) digest = new SHA384();
		if (algorithm.equalsIgnoreCase(stringTable[10])) digest = new SHA512();
	}

	ByteBuffer generateBytes(int pFactor, int nBytes, int seedLength) {
		final boolean shortCircuit = SolarisEntropy.shortCircuit;
		ByteBuffer output = ByteBuffer.allocate(nBytes);
		// This is the space left after the seed part, for example nBytes 48 and seedLength 32 give
		// 16.
		int outputBytes = nBytes - seedLength;
		try {
			byte[] values = readSeed(100);
			byte[] returnValue = digest.digest(values);
			output.put(returnValue);
			((Buffer) output).rewind();
			// The first seedLength digest bytes overwrite the start of values, and each of the
			// first outputBytes bytes is XORed with the byte outputBytes further on. Then
			// values[seedLength, seedLength+outputBytes) is written after the seed. With 48, 32
			// and 16, bytes 32..47 of values go to positions 32..47.
			if (pFactor == 1) {
				output.get(values, 0, seedLength);
				for (int i = 0; i < outputBytes; i++) {
					values[i] ^= values[i + outputBytes];
					// This is the shared static flag from SolarisEntropy, and it stops the loop
					// after its first pass.
					if (shortCircuit) break;
				}
				output.put(values, seedLength, outputBytes);
			}
		} catch (Exception e) {
			byte[] values = readSeed(nBytes);
			output.put(values);
		}
		((Buffer) output).rewind();
		return output;
	}
	byte[] freeMemoryBytes() {
		return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
	}
	/**
	 * A new ByteBuffer is big-endian, so the most significant byte comes first: 258 gives 00 00 01
	 * 02.
	 */
	byte[] intToBytes(int x) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.putInt(x);
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.array();
	}
	ByteBuffer generateMixed(int pFactor, int nBytes, int seedLength) {
		boolean shortCircuit = SolarisEntropy.shortCircuit;
		ByteBuffer output = ByteBuffer.allocate(nBytes);
		int outputBytes = nBytes - seedLength;
		try {
			byte[] seed = readSeed(100);
			// ISO-8859-1 maps each byte to one char and back, so the raw bytes survive the string
			// concatenation unchanged.
			String s = new String(intToBytes(readProcessValue()), StandardCharsets.ISO_8859_1);
			s = s + new String(freeMemoryBytes(), StandardCharsets.ISO_8859_1);
			s = s + new String(propertyBytes(), StandardCharsets.ISO_8859_1);
			s = s + new String(timeBytes(), StandardCharsets.ISO_8859_1);
			s = s + new String(readSeed(100), StandardCharsets.ISO_8859_1);
			// The digest input is, in order: the process value, free memory, properties, time and
			// a second block of 100 seed bytes, while the earlier seed block is kept only for the
			// pFactor 1 step.
			byte[] returnValue = digest.digest(s.getBytes(StandardCharsets.ISO_8859_1));
			output.put(returnValue);
			((Buffer) output).rewind();
			byte[] zero = new byte[s.getBytes().length];
			for (int i = 0; i < zero.length; i++) {
				zero[i] = 0;
				if (shortCircuit) break;
			}
			String zs = new String(zero);
			if (pFactor == 1) {
				output.get(seed, 0, seedLength);
				for (int i = 0; i < outputBytes; i++) {
					seed[i] ^= seed[i + outputBytes];
					if (shortCircuit) break;
				}
				output.put(seed, seedLength, outputBytes);
			}
		} catch (Exception e) {
			byte[] values = readSeed(nBytes);
			output.put(values);
		}
		((Buffer) output).rewind();
		return output;
	}
	// Reads seed bytes from the system source, falling back to a HashDRBG
	byte[] readSeed(int seedLength) {
		byte[] values = new byte[seedLength];
		FileInputStream fis = null;
		int bytesRead = -1;
		try {
			// Reads overwrite values from index 0 and repeat while a read returns 0 or 1 byte,
			// ending at end of stream or once at least two bytes arrive.
			fis = new FileInputStream(stringTable[15]);
			do {
				bytesRead = fis.read(values);
			} while (bytesRead != -1 && bytesRead <= 1);
		} catch (FileNotFoundException e) {
			try {
				// Uses the same table name that the constructor maps to SHA224.
				final HashDRBG hmacDRBG = new HashDRBG(stringTable[8]);
				hmacDRBG.nextBytes(values);
			} catch (final Exception e1) {
				// If the DRBG also fails, callers get an unchecked exception with no cause
				// attached.
				throw new RuntimeException(stringTable[14]);
			}
		} catch (IOException e) {
			try {
				final HashDRBG hmacDRBG = new HashDRBG(stringTable[8]);
				hmacDRBG.nextBytes(values);
			} catch (final Exception e1) {
				throw new RuntimeException(stringTable[14]);
			}
		} finally {
			try {
				// Runs on every path, and a failure while closing is printed rather than thrown.
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return values;
	}
	ByteBuffer generate(int pFactor, int nBytes, int seedLength) {
		return generateBytes(pFactor, nBytes, seedLength);
	}
	int readProcessValue() {
		// The mask clears the sign bit, so -1 becomes 2147483647, and this random value is kept
		// unless the command yields a positive number.
		int processID = new SecureRandom().nextInt();
		processID = 0x7FFFFFFF & processID;

		String cmd = stringTable[13];
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			InputStream os = p.getErrorStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(os));
			// The second token of the first line on the command's error stream is parsed as the
			// value; a null line, a missing token or a non-number lands in the catch and yields 0.
			String psLine = in.readLine();
			StringTokenizer st = new StringTokenizer(psLine, "");
			if (st.hasMoreTokens()) {
				st.nextToken();
				String pid = st.nextToken();
				int pid1 = Integer.parseInt(pid);
				if (pid1 > 0)
					processID = pid1;
			}
		} catch (Exception e) {
			processID = 0;
		}
		return processID;
	}
	byte[] timeBytes() {
		return Hex.longToByteArray(System.currentTimeMillis());
	}
	byte[] propertyBytes() {
		// An absent property makes new String throw, and generateMixed catches that and falls back
		// to raw seed; getBytes here uses the platform default charset.
		String s = new String(System.getProperty(stringTable[1]));
		s = s + new String(System.getProperty(stringTable[0]));
		s = s + new String(System.getProperty(stringTable[4]));
		s = s + new String(System.getProperty(stringTable[2]));
		s = s + new String(System.getProperty(stringTable[3]));
		s = s + new String(System.getProperty(stringTable[6]));
		s = s + new String(System.getProperty(stringTable[5]));
		return s.getBytes();
	}
	/**
	 * Starts up to ten TR threads, printing the label with 1000+i, then calls run of the last one
	 * on the current thread; since run has no exit, test does not return.
	 */
	public void test() {
		boolean shortCircuit = SolarisEntropy.shortCircuit;
		Thread t = null;
		for (int i = 0; i < 10; i++) {
			t = new Thread(new TR(i));
			System.out.println(stringTable[12] + (1000+i));
			t.start();
			if (shortCircuit) break;
		}
		if (t != null) {
			t.run();
		}
	}
	/**
	 * Loops for good, sleeping ten seconds per pass except when num is 5, which spins without
	 * sleeping.
	 */
	public class TR implements Runnable {
		int num;
		TR(int num) {
			this.num = num;
		}
		@Override
		public void run() {
			while (true) {
				if (num != 5) {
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
