/*
 * Fills a buffer of the requested entropy size from the entropy class for the running platform,
 * chosen by matching the start of a system property read at class load against table entries. Each
 * platform branch builds its source with the algorithm name and calls one of three generators
 * selected by pFactor, copying the result into the shared output buffer. Any exception is rethrown
 * as IllegalStateException, and so is a buffer left with free space. zeroize swaps that buffer for
 * an empty one.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.provider.crypto.SelfTest;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Entropy {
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
		// The net key for a one-character string is 7 ^ 85 = 82, because decodeString then applies
		// 85 at position 0.
		cs[0] = (char) (cs[0] ^ 7);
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
                // For example, position 8 gives 8 % 5 = 3, so key 124.
                switch (offset % 5) {
                    case 0: {
                        n = 85;
                        break;
                    }
                    case 1: {
                        n = 5;
                        break;
                    }
                    case 2: {
                        n = 126;
                        break;
                    }
                    case 3: {
                        n = 124;
                        break;
                    }
                    default: {
                        n = 7;
                        break;
                    }
                }
                cs[offset] = (char)(c ^ n);
                ++offset;
            } while (length > offset);
        }
        return new String(cs).intern();
    }

	private static String osName = System.getProperty(decodeString(prepareChars("")));
	/**
	 * These hold the last output and the source objects made on the most recent call.
	 */
	ByteBuffer output = null;
	WindowsEntropy windowsSource = null;

	LinuxEntropy linuxSource = null;
	SolarisEntropy solarisSource = null;
	HpEntropy hpSource = null;
	AixEntropy aixSource = null;

	public ByteBuffer entropyCollectionOfOS(int targetFactor, int pFactor, int entropySource,
            final int targetSizeFinalEntropy, String macAlgorithm, int fName) {
		final boolean targetFactor2 = SolarisEntropy.shortCircuit;
		// Self-test state 3 forces the mixed generator whatever the caller asked for.
		if (SelfTest.getState() == 3) {
			pFactor = 2;
		}
		try {
			// This only prints a message; collection goes on.
			if (targetFactor > targetSizeFinalEntropy) {
				System.out.println(stringTable[2]);
			}
			// Digest output length for the chosen algorithm
			int seedLength = 0;

			// Each length is matched against two table names, and an unmatched algorithm leaves
			// seedLength at 0.
			if (macAlgorithm.equals(stringTable[15]) || macAlgorithm.equals(stringTable[4])) {
				seedLength = 20;
			}
			if (macAlgorithm.equals(stringTable[14]) || macAlgorithm.equals(stringTable[5])) {
				seedLength = 28;
			}
			if (macAlgorithm.equals(stringTable[7]) || macAlgorithm.equals(stringTable[1])) {
				seedLength = 32;
			}
			if (macAlgorithm.equals(stringTable[6]) || macAlgorithm.equals(stringTable[11])) {
				seedLength = 48;
			}
			if (macAlgorithm.equals(stringTable[16]) || macAlgorithm.equals(stringTable[9])) {
				seedLength = 64;
			}
			int realTarget = targetFactor;
			if (fName == 1) {
				// When fName is 1 the target grows by half, so 32 becomes 48, unless the shared
				// flag is set.
				realTarget = targetFactor + (targetFactor / 2);
				if (targetFactor2) realTarget = targetFactor;
			}
			final int seedLengthFinal = seedLength;
			// The source buffers are also sized realTarget, so one put fills this buffer exactly.
			output = ByteBuffer.allocate(realTarget);
			((Buffer) output).rewind();
			if (osName.startsWith(stringTable[8])) {
				windowsSource = new WindowsEntropy(macAlgorithm);
				// The cases break unless the flag is set; with the flag set they fall through, so
				// later generators write too, and a put past realTarget throws and is rewrapped
				// below. Values of pFactor outside 0..2 only print a message, which leaves the
				// buffer unfilled.
				switch (pFactor) {
				case 0:
					output.put(windowsSource.generateBytes(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 1:
					output.put(windowsSource.generate(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 2:
					output.put(windowsSource.generateMixed(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				default:
					System.out.println(stringTable[10]);
				}
			}
			if (osName.startsWith(stringTable[12])) {
				linuxSource = new LinuxEntropy(macAlgorithm);
				switch (pFactor) {
				case 0:
					output.put(linuxSource.digestBytes(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 1:
					output.put(linuxSource.fillBuffer(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 2:
					output.put(linuxSource.buildCombinedBuffer(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				default:
					System.out.println(stringTable[10]);
				}
			}
			if (osName.startsWith(stringTable[0])) {
				solarisSource = new SolarisEntropy(macAlgorithm);
				switch (pFactor) {
				case 0:
					output.put(solarisSource.digestBytes(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 1:
					output.put(solarisSource.fillBuffer(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 2:
					output.put(solarisSource.buildCombinedBuffer(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				default:
					System.out.println(stringTable[10]);
				}
			}
			if (osName.startsWith(stringTable[13])) {
				hpSource = new HpEntropy(macAlgorithm);
				switch (pFactor) {
				case 0:
					output.put(hpSource.mixDigest(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 1:
					output.put(hpSource.wrapMixDigest(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 2:
					output.put(hpSource.buildMixedDigest(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				default:
					System.out.println(stringTable[10]);
				}
			}
			if (osName.startsWith(stringTable[3])) {
				aixSource = new AixEntropy(macAlgorithm);
				switch (pFactor) {
				case 0:
					output.put(aixSource.generateBytes(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 1:
					output.put(aixSource.generate(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				case 2:
					output.put(aixSource.generateMixed(fName, realTarget, seedLengthFinal));
					if (!targetFactor2) break;
				default:
					System.out.println(stringTable[10]);
				}
			}
		} catch (Exception exception) {
			// Source failures, including buffer overflows, reach the caller only as
			// IllegalStateException.
			throw new IllegalStateException(exception);
		}
		if (output.hasRemaining()) {
			// no source of this system filled the buffer: fail rather than hand out zeros as entropy
			throw new IllegalStateException();
		}
		((Buffer) output).rewind();
		return output;
	}
	/**
	 * Drops the reference to the last output by swapping in an empty buffer.
	 */
	public final void zeroize() {
		output = ByteBuffer.allocate(0);
	}
}
