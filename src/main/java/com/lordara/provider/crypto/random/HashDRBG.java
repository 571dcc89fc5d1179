/*
 * Implements a hash-based deterministic random bit generator whose whole working state lives in
 * static fields shared by every instance: V in keyBytes, C in valueBytes, the reseed counter, the
 * size limits and the chosen digest. initHashDRBG picks the digest and sizes. instantiateHashDRBG
 * builds seed material from entropy, a nonce and an optional personalization string and passes it
 * to instantiateReseedVCEngine, which derives V and C through HashDerivation. generateHashDRBG
 * then reseeds when needed, folds in additional input, draws output through hashGen and advances
 * V; nextBytes wraps this under a class-wide lock. Calls must run init, then instantiate, then
 * generate, because each step reads state the earlier one set.
 */
package com.lordara.provider.crypto.random;

import com.lordara.asn1.ASN1Tag;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SecureRandomSpi;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTest;
import com.lordara.provider.crypto.entropy.Entropy;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

public class HashDRBG extends SecureRandomSpi implements Zeroizable {
	/**
	 * Public and static, so setting it changes the path taken by every instance; many labelled
	 * blocks and loops below check it.
	 */
	public static boolean testMode = false;
	static String digestName;
	static String instanceKey;
	/**
	 * Holds V, always replaced by a fresh buffer of seedLength bytes rather than updated in place.
	 */
	private static transient ByteBuffer keyBytes;
	/**
	 * Holds C, which is set only when instantiating or reseeding and is added into V after every
	 * generate call.
	 */
	private static transient ByteBuffer valueBytes;
	/**
	 * Hash_df helper; both instantiate methods create a new one, and instantiateReseedVCEngine
	 * needs it to be set.
	 */
	private static transient HashDerivation derivation;
	/**
	 * Shared digest chosen by initHashDRBG; hashGen, HashDerivation and the V updates all hash
	 * with it.
	 */
	private static transient MessageDigest digest;
	/**
	 * Status strings, exception texts, printed messages and digest names, each looked up by a
	 * fixed index throughout the class.
	 */
	private static final String messages[] = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode("") };

	/**
	 * 512 * 1024 * 1024 = 536870912 bytes; initHashDRBG copies this into every max*Length limit.
	 */
	static int maxLength = 512 * 1024 * 1024;
	/**
	 * Set per digest by initHashDRBG to a value from 10 to 32; the instance generateHashDRBG
	 * refuses any request asking for more.
	 */
	static int securityStrength = 0;
	/**
	 * Length of V, C and the hashGen counter, in bytes (55 or 111); all arithmetic on them is
	 * modulo 2^(8 * seedLength).
	 */
	static int seedLength = 0;
	/**
	 * Output size of the chosen digest in bytes (20 to 64), used for the hashGen block size and
	 * the entropy amount.
	 */
	static int outLength = 0;
	static int initStrength = 0;
	static int maxPersonalizationLength = 0;
	static int halfStrength = 0;
	static int maxNonceLength = 0;
	static int maxInputLength = 0;
	static int maxEntropyLength = 0;
	/**
	 * 524288 bytes; the instance generateHashDRBG returns null for a longer request before
	 * touching any state.
	 */
	static int maxRequestSize = 512 * 1024;
	/**
	 * The instance generateHashDRBG reseeds once reseedCounter exceeds this value.
	 */
	static int reseedInterval = 100 * 1000 * 1000;
	static boolean predictionResistance = false;
	/**
	 * nextBytes passes this as the prediction-resistance flag, so a request asks for prediction
	 * resistance only while it equals 1.
	 */
	static int requestCounter = 0;
	/**
	 * Set to 1 by instantiateReseedVCEngine, increased after each successful generate, and added
	 * into V in the final update step.
	 */
	static int reseedCounter = 0;
	/**
	 * Number of entropy bytes to request; it equals outLength after instantiation, and the nonce
	 * takes half as many.
	 */
	static int seedBytes = 0;
	static int entropyMode = 0;
	/**
	 * Lets the digest-name constructor skip re-instantiation when the shared state already matches
	 * the requested digest.
	 */
	private static boolean initialized = false;
	/**
	 * Last hash block produced by hashGen, kept across calls so that two equal consecutive blocks
	 * can be detected; all zeros means nothing has been recorded yet.
	 */
	static byte[] lastBlock = null;
	static int scratch = 0;
	/**
	 * Per-instance entropy source; collectEntropy zeroizes it after every collection.
	 */
	Entropy entropy = new Entropy();

	// Strings are stored masked with a repeating five-value XOR pattern
	private static String decode(String masked) {
		// Example: the character at index 7 uses 7 % 5 = 2, mask 12; XORing again with the same
		// mask restores it, so the function undoes itself.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 94;
				break;
			case 1:
				mask = 61;
				break;
			case 2:
				mask = 12;
				break;
			case 3:
				mask = 72;
				break;
			default:
				mask = 37;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// Interning returns the canonical pooled instance, so equal decoded strings share one
		// object.
		return new String(chars).intern();
	}

	/**
	 * Returns requestedByte bytes, or null when the request is too large, asks for more strength
	 * than was instantiated, asks for prediction resistance the instance lacks, or throws anything
	 * during generation.
	 */
	protected final byte[] generateHashDRBG(int requestedByte,
			int requestedStrength, int predictionResistance,
			ByteBuffer additionalInputString) {
		if (requestedByte > maxRequestSize) {
			System.out.println(messages[18]);
			return null;
		}
		byte[] output = new byte[requestedByte];

		// 1. If (requested_security_strength >
		// security_strength(as_provided_during_the_instantiation), or the
		// pr_flag is True and a reseed can not be performed) then return an
		// ERROR_FLAG and a NULL output bit-string.
		if (requestedStrength > securityStrength) {
			System.out.println(messages[20]);
			return null;
		}
		if (predictionResistance == 1 && !HashDRBG.predictionResistance) {
			System.out.println(messages[19]);
			return null;
		}

		ByteBuffer dataBytes = null;
		try {

			// 2. If(reseedCounter > reseedInterval) or the pr_flag is True,
			// then call the reseed function to reseed.
			if ((reseedCounter > reseedInterval) || predictionResistance == 1) {

				// Reseeding already mixes the additional input into the new seed, so it is dropped
				// afterwards to keep it from being applied twice.
				reseedHashDRBG(additionalInputString);
				additionalInputString = null;

			}
			// Modulus for all updates of V; with seedLength 55 it is 2^440.
			BigInteger seedMod = BigInteger.valueOf(2)
					.pow(HashDRBG.seedLength * 8);

			// 3. If an additional_input bit-string is provided, then
			// 3.1 w = hash(0x02 || V || additional_input)
			// 3.2 V = (V + w) mod (2^seedlength)
			// 3.3 Clear W
			updateKey: {
				if (additionalInputString != null) {
					additionalInputString.rewind();
					int AISize = additionalInputString.remaining();
					// An oversized additional input is only reported; processing continues with
					// it.
					if (AISize > maxEntropyLength) {
						System.out.println(messages[3]);
					}
					dataBytes = ByteBuffer
							.allocate(1 + seedLength + AISize);

					dataBytes.put((byte) 0x02).put(keyBytes)
							.put(additionalInputString);

					// dataBytes is allocated exactly to fit 0x02, V and the input, so hashing its
					// whole backing array hashes precisely that message.
					byte[] digestBytes = digest.digest(dataBytes.array());

					BigInteger bigkeyBytes = new BigInteger(1,
							keyBytes.array());
					BigInteger bigDigestBytes = new BigInteger(1, digestBytes);

					BigInteger newValueBy = bigkeyBytes.add(bigDigestBytes)
							.remainder(seedMod);

					// V is rebuilt in a fresh buffer at position 0, which hashGen and the later
					// steps rely on when they read it.
					keyBytes = ByteBuffer.allocate(seedLength);
					keyBytes.rewind();
					// BigInteger.toByteArray is signed, so a value whose top bit is set gains a
					// leading zero byte, and a small value comes out short; with seedLength 55, a
					// 56-byte result is copied from index 1, while a 54-byte result gets one zero
					// byte of left padding to stay 55 bytes wide.
					if (newValueBy.toByteArray().length > seedLength) {
						keyBytes.put(newValueBy.toByteArray(), 1, seedLength);
							if(!testMode)
								break updateKey;
					}
					if (newValueBy.toByteArray().length == seedLength) {
						keyBytes.put(newValueBy.toByteArray(), 0, seedLength);
							if(!testMode)
								break updateKey;
					}
					if (newValueBy.toByteArray().length < seedLength) {
						int padSize = seedLength
								- newValueBy.toByteArray().length;
						for (int j = 0; j < padSize; j++) {
							keyBytes.put((byte) 0x00);
								if(testMode)
									break;
						}

						keyBytes.put(newValueBy.toByteArray(), 0, (seedLength
								- padSize));
					}

				}
			}

			// 4. (returned_bits) = Hashgen(requested_no_of_bits, V)
			output = hashGen(requestedByte, keyBytes, seedMod);

			// 5. H = Hash(0x03 || V)
			ByteBuffer HBytes = ByteBuffer.allocate(1 + seedLength);
			// hashGen reads V to its end, so the position must go back to 0 before V is copied
			// into HBytes.
			keyBytes.rewind();
			HBytes.put((byte) 0x03).put(keyBytes);
			byte[] h = digest.digest(HBytes.array());

			// 6. V = (V + H + C + reseed_counter) mod (2^seedlength)
			keyBytes.rewind();
			valueBytes.rewind();

			BigInteger keysByte = new BigInteger(1, keyBytes.array());
			BigInteger HByte = new BigInteger(1, h);
			BigInteger CByte = new BigInteger(1, valueBytes.array());
			// Adding the counter makes consecutive V values differ even if H and C repeat.
			BigInteger rcByte = BigInteger.valueOf(reseedCounter);

			BigInteger newValueBy = keysByte.add(HByte).add(CByte).add(rcByte)
					.remainder(seedMod);

			keyBytes = ByteBuffer.allocate(seedLength);
			keyBytes.rewind();

			updateValue: {
				// Same fixed-width conversion as in step 3: drop the sign byte, copy exactly, or
				// left-pad with zeros.
				if (newValueBy.toByteArray().length > seedLength) {
					keyBytes.put(newValueBy.toByteArray(), 1, seedLength);
						if(!testMode)
							break updateValue;
				}
				if (newValueBy.toByteArray().length == seedLength) {
					keyBytes.put(newValueBy.toByteArray(), 0, seedLength);
						if(!testMode)
							break updateValue;
				}
				if (newValueBy.toByteArray().length < seedLength) {
					int padSize = seedLength - newValueBy.toByteArray().length;
					for (int j = 0; j < padSize; j++) {
						keyBytes.put((byte) 0x00);
							if(testMode)
								break;
					}

					keyBytes.put(newValueBy.toByteArray(), 0, (seedLength - padSize));
				}
			}
			// Incremented only on success; the catch below returns null before reaching this line.
			reseedCounter++;
		} catch (Exception ex) {
			return null;
		}

		return output;

	}

	/**
	 * Collects outl + outl / 2 bytes of OS entropy and splits them into entropy input and nonce,
	 * adds the personalization string if one is given, and derives V and C. Returns the status at
	 * messages[24] for an oversized personalization string and the one at messages[23] otherwise,
	 * even when an exception was swallowed. initHashDRBG must already have set outLength.
	 */
	protected final String instantiateHashDRBG(
			boolean predictionResistance,
			int requestedSecurityStrength,
			ByteBuffer personalizationString,
			int outl,
			int optRequestedSecurityStrength) 
	 {
		try {

			HashDRBG.predictionResistance = predictionResistance;
			// Example: with outLength 32, 32 bytes become entropy input and 16 become the nonce,
			// for 48 bytes of seed material before personalization.
			seedBytes = outLength;
			entropyMode = optRequestedSecurityStrength;
			derivation = new HashDerivation();
			int personalizationStringSize;

			// 4. entropy_input = get_entropy_input(security_strength, min_length,
			// max_length, prediction_resistance_request)
			ByteBuffer entropyInput = collectEntropy(seedBytes,
					entropyMode, securityStrength, maxPersonalizationLength,
					digestName, 1);
			// Holds both parts; if the collector returns more bytes than this capacity, put throws
			// and instantiation is abandoned through the empty catch.
			ByteBuffer entBytes = ByteBuffer
					.allocate(outl + outl / 2);
			entBytes.put(entropyInput);

			// 5. nonce — Obtain a nonce of at least instantiate_algorithm.secured_strength/2 bits
			// from a source with at least instantiate_algorithm.secured_strength of entropy.
			entBytes.rewind();

			byte entr[] = new byte[seedBytes];
			// The nonce is read from the bytes that follow the entropy input, so the two never
			// overlap.
			entBytes.get(entr, 0, seedBytes);
			byte nonce[] = new byte[seedBytes / 2];
			entBytes.get(nonce, 0, seedBytes / 2);

			if (testMode || personalizationString!= null )
			{
				// 6. Check the length of personalization_string and make sure it is not larger than
				// max_personalization_length (otherwise return an ERROR_FLAG).
				personalizationString.rewind();
				personalizationStringSize = personalizationString.remaining();
				if (personalizationStringSize > maxInputLength)
					return messages[24];
				
			}
			else
				personalizationStringSize = 0;
			
				int seedMaterialSize = seedBytes + (seedBytes / 2)
						+ personalizationStringSize;
				ByteBuffer seedMaterial = ByteBuffer.allocate(seedMaterialSize);
				if (personalizationStringSize == 0) {

					seedMaterial.put(entr);
					seedMaterial.put(nonce);
							if (testMode) {
								seedMaterial.put(entr);
								seedMaterial.put(nonce);
								seedMaterial.put(personalizationString);
							}
				} else {
					seedMaterial.put(entr);
					seedMaterial.put(nonce);
					seedMaterial.put(personalizationString);
				}
				seedMaterial.rewind();
				// 7. seed_material = entropy_input || nonce || personalization_string.

				// 8. seed = Hash_df(seed_material, seedlen) w/ number_of_bits_to_return: seedlen.
				// 9. V = seed.
				// 10. C = Hash_df((0x00 || V), seedlen) w/ number_of_bits_to_return: seedlen.
				instantiateReseedVCEngine(seedMaterial);

				// 11. reseed_counter = 1.
				// 12. Return V, C, and reseed_counter as initial_working_state.
				seedMaterial = ByteBuffer.allocate(seedMaterialSize);
				
				// Zeroize entropy input
				for (int z = 0; z < entr.length; z++) {
					entr[z] = 0x00;
							if (testMode) {
								break;
							}
				}

		} catch (Exception ex) {

		} finally {
			// Runs even after a failure, leaving the derivation helper in its initial state.
			derivation.reset();

		}
		return messages[23];
	}

	public void nextBytes(byte[] b) {
		// Refuses output when the self-test state is 3 and the active digest is the one named by
		// the first branch of initHashDRBG.
		if (SelfTest.getState() == 3 && digestName.equals(messages[2]))
			throw new KSXRuntimeException(messages[1]);
		else
			nextBytes(b, 0, b.length);
	}

	/**
	 * Reseeds from seedBytes of fresh entropy, collected with the reseed flag 0, as 0x01 || V ||
	 * entropy || additional input. Returns the status at messages[22] for oversized input and the
	 * one at messages[23] otherwise; any exception is swallowed, and in that case V and C may be
	 * left unchanged.
	 */
	protected final String reseedHashDRBG(
			ByteBuffer additionalInputString) 
	{

		try {

			int AISize = 0;
			if (additionalInputString != null) {
				additionalInputString.rewind();
				AISize = additionalInputString.remaining();

				if (additionalInputString.remaining() > maxEntropyLength) {
					return messages[22]; 
				}
			}

			// 3. Get entropy with parameters given
			ByteBuffer entropy = ByteBuffer.allocate(seedBytes);
			ByteBuffer entropyInput = collectEntropy(
					seedBytes,
					entropyMode,
					securityStrength,
					maxPersonalizationLength,
					digestName, 0);
			entropy.put(entropyInput);

			// 4. seed_material = 0x01 || V || entropy_input [ || additional_input ]
			entropy.rewind();
			ByteBuffer seedMaterial = ByteBuffer.allocate(1 + seedLength
					+ entropy.remaining() + AISize);

				{
					if (AISize == 0) {
						// array() copies all of V regardless of the buffer position left by
						// earlier reads.
						seedMaterial.put((byte) 0x01).put(keyBytes.array())
								.put(entropy);
								if (testMode) {
									seedMaterial.put((byte) 0x01)
											.put(keyBytes.array()).put(entropy)
											.put(additionalInputString);
								}
					} else {
						seedMaterial.put((byte) 0x01).put(keyBytes.array())
								.put(entropy).put(additionalInputString);
					}
				}
				// 5. seed = Hash_df(seed_material, seedlen)
				// 6. V = seed
				// 7. C = Hash_df((0x00 || V), seedlen).
				// 8. reseed_counter = 1
				instantiateReseedVCEngine(seedMaterial);
				// Already set by instantiateReseedVCEngine; assigning it again here keeps the
				// counter at 1 after a reseed.
				reseedCounter = 1;

		} catch (Exception ex) {
		}

		return messages[23];
	}

	/**
	 * Locks on the class because the state is static. It instantiates only when the combined key
	 * differs from the last one used or nothing has been instantiated yet; otherwise the new
	 * instance reuses the existing state.
	 */
	public HashDRBG(String newDigestName) {

		synchronized (HashDRBG.class) {
			StringBuffer name = new StringBuffer();
			if (!name.append(messages[25]).append(newDigestName).toString()
					.equals(instanceKey)
					|| initialized == false) {
				instanceKey = new StringBuffer().append(messages[25]).append(newDigestName)
						.toString();
				this.initHashDRBG(instanceKey);
				requestCounter = 0;
				this.instantiateHashDRBG(false, securityStrength, null,
						outLength, LordaraProvider.isProvenMode()&&!testMode? 2:0);
				initialized = true;

			}
		}
	}

	/**
	 * Caller-driven variant that always returns outLength bytes. It reseeds when reseedCounter
	 * exceeds outLength rather than reseedInterval, or when prediction resistance is on, and it
	 * lets exceptions propagate instead of returning null.
	 */
	protected static final byte[] generateHashDRBG(
			ByteBuffer externalEntropy,
			ByteBuffer additionalInputString) {

		byte[] output = new byte[outLength];
		ByteBuffer dataBytes = null;
		
			// Reseed when the counter exceeds the output length or prediction
			// resistance is enabled.
			if (reseedCounter > outLength || predictionResistance) {
				reseedHashDRBG(externalEntropy, additionalInputString);
				additionalInputString = null;

			}
			keyBytes.rewind();
			valueBytes.rewind();
			BigInteger seedMod = BigInteger.valueOf(2)
					.pow(HashDRBG.seedLength * 8);

			// 4. If an additional_input bit-string is provided, then
			// 4.1 w = hash(0x02 || V || additional_input)
			// 4.2 V = (V + w) mod (2^seedlength)
			// 4.3 Clear W
			updateKey: {
				if (additionalInputString != null) {
					additionalInputString.rewind();
					int AISize = additionalInputString.remaining();
					if (AISize > maxEntropyLength) {
						System.out.println(messages[3]);
					}
					dataBytes = ByteBuffer
							.allocate(1 + seedLength + AISize);
					dataBytes.put((byte) 0x02).put(keyBytes)
							.put(additionalInputString);
					dataBytes.rewind();
					byte[] digestBytes = digest.digest(dataBytes.array());

					BigInteger bigkeyBytes = new BigInteger(1,
							keyBytes.array());
					BigInteger bigDigestBytes = new BigInteger(1, digestBytes);

					BigInteger newValueBy = bigkeyBytes.add(bigDigestBytes)
							.remainder(seedMod);

					keyBytes = ByteBuffer.allocate(seedLength);
					keyBytes.rewind();
					if (newValueBy.toByteArray().length > seedLength) {
						keyBytes.put(newValueBy.toByteArray(), 1, seedLength);
							if(!testMode)
								break updateKey;
							ASN1Tag.testMode = !ASN1Tag.testMode;
					}
					if (newValueBy.toByteArray().length == seedLength) {
						keyBytes.put(newValueBy.toByteArray(), 0, seedLength);
							if(!testMode)
								break updateKey;
					}
					if (newValueBy.toByteArray().length < seedLength) {
						int padSize = seedLength
								- newValueBy.toByteArray().length;
						for (int j = 0; j < padSize; j++) {
							keyBytes.put((byte) 0x00);
								if(testMode)
									break;
						}

						keyBytes.put(newValueBy.toByteArray(), 0, (seedLength
								- padSize));
					}

				}
			}

			// 5. (returned_bits) = Hashgen(requested_no_of_bits, V)
			output = hashGen(outLength, keyBytes, seedMod);

			// 6. H = Hash(0x03 || V)
			ByteBuffer HBytes = ByteBuffer.allocate(1 + seedLength);
			keyBytes.rewind();
			HBytes.put((byte) 0x03).put(keyBytes);
			byte[] h = digest.digest(HBytes.array());

			// 7. V = (V + H + C + reseed_counter) mod (2^seedlength)
			keyBytes.rewind();
			valueBytes.rewind();

			BigInteger keysByte = new BigInteger(1, keyBytes.array());
			BigInteger HByte = new BigInteger(1, h);
			BigInteger CByte = new BigInteger(1, valueBytes.array());
			BigInteger rcByte = BigInteger.valueOf(reseedCounter);

			BigInteger newValueBy = keysByte.add(HByte).add(CByte).add(rcByte)
					.remainder(seedMod);

			keyBytes = ByteBuffer.allocate(seedLength);
			keyBytes.rewind();

			updateValue: {
				if (newValueBy.toByteArray().length > seedLength) {
					keyBytes.put(newValueBy.toByteArray(), 1, seedLength);
						if(!testMode)
							break updateValue;
				}
				if (newValueBy.toByteArray().length == seedLength) {
					keyBytes.put(newValueBy.toByteArray(), 0, seedLength);
						if(!testMode)
							break updateValue;
				}
				if (newValueBy.toByteArray().length < seedLength) {
					int padSize = seedLength - newValueBy.toByteArray().length;
					for (int j = 0; j < padSize; j++) {
						keyBytes.put((byte) 0x00);
							if(testMode)
								break;
					}

					keyBytes.put(newValueBy.toByteArray(), 0, (seedLength - padSize));
				}
			}
			reseedCounter++;

			return output;
		
	}

	/**
	 * Instantiates from caller-supplied entropy and nonce instead of collecting them.
	 * entropyLength and nonceLength size the seed buffer, so longer buffers make put throw, which
	 * propagates after the finally block resets the derivation helper.
	 */
	protected static final String instantiateHashDRBG(
			boolean predictionResistance,
			int entropyLength,
			ByteBuffer externalEntropy,
			int nonceLength,
			ByteBuffer nonceString,
			int personalizationStringSize,
			ByteBuffer personalizationString) {
		try {

			derivation = new HashDerivation();
			HashDRBG.predictionResistance = predictionResistance;

			// 3. Check the length of personalization_string and make sure it is not larger than max_personalization_string (otherwise return an error status.)
			if (personalizationStringSize != 0) {

				// A non-zero size argument only turns the check on; the real length is read from
				// the buffer and replaces it.
				personalizationString.rewind();
				personalizationStringSize = personalizationString.remaining();
				if (personalizationStringSize > maxInputLength) {
					return messages[24];
				}

			}
			// 5. seed_material=entropy_input||nonce||personalization_string
			ByteBuffer seedMaterial = ByteBuffer.allocate(entropyLength
					+ nonceLength + personalizationStringSize);

			externalEntropy.rewind();
			nonceString.rewind();
			if (personalizationStringSize == 0) {
				// 5. seed_material = entropy_input || nonce
				seedMaterial.put(externalEntropy);
				seedMaterial.put(nonceString);
						if (testMode) {
							seedMaterial.put(externalEntropy);
							seedMaterial.put(nonceString);
							seedMaterial.put(personalizationString);
						}
			} else {
				// 7. seed_material = entropy_input || nonce || personalization_string
				seedMaterial.put(externalEntropy);
				seedMaterial.put(nonceString);
				seedMaterial.put(personalizationString);
			}
			seedMaterial.rewind();

			instantiateReseedVCEngine(seedMaterial);
			seedMaterial.clear();

		} finally {
			derivation.reset();
		}

		return messages[23];
	}

	/**
	 * Reseeds with caller-supplied entropy and optional additional input; the four branches below
	 * cover each combination of present and absent inputs, and exactly one of them runs.
	 * Additional input is limited by maxPersonalizationLength, and external entropy by
	 * maxEntropyLength.
	 */
	protected static final String reseedHashDRBG(
			ByteBuffer additionalInputString,
			ByteBuffer externalEntropy) {

			int AISize = 0;
			if (additionalInputString != null) {
				additionalInputString.rewind();
				AISize = additionalInputString.remaining();
				if (AISize > maxPersonalizationLength) {
					return messages[26];
				}

			}

			int EntropySize = 0;
			if (externalEntropy != null) {
				externalEntropy.rewind();
				EntropySize = externalEntropy.remaining();
				if (EntropySize > maxEntropyLength) {
					return messages[22];
				}

			}

			// 3. seed_material = 0x01 || V || entropy_input [ || additional_input ]
			ByteBuffer seedMaterial = ByteBuffer.allocate(1 + seedLength
					+ AISize + EntropySize);

			if ((AISize == 0) && (EntropySize != 0)) {
				seedMaterial.put((byte) 0x01).put(keyBytes.array())
						.put(externalEntropy);
				
			}

			if ((AISize != 0) && (EntropySize == 0)) {
				seedMaterial.put((byte) 0x01).put(keyBytes.array())
						.put(additionalInputString);
				
			}

			// With both inputs present, additional input comes before the entropy; the instance
			// reseed orders them the other way.
			if ((AISize != 0) && (EntropySize != 0)) {
				seedMaterial.put((byte) 0x01).put(keyBytes.array())
						.put(additionalInputString).put(externalEntropy);
				
			}

			// With neither input, the new seed comes from 0x01 and V alone.
			if ((AISize == 0) && (EntropySize == 0)) {
				seedMaterial.put((byte) 0x01).put(keyBytes.array());
			}

				// 5. seed = Hash_df(seed_material, seedlen)
				// 6. V = seed
				// 7. C = Hash_df((0x00 || V), seedlen).
				// 8. reseed_counter = 1
			instantiateReseedVCEngine(seedMaterial);
			reseedCounter = 1;

		return messages[23];
	}

	/**
	 * Generates bytes.length bytes twice and throws if the two results are equal, which includes
	 * both calls returning null. Only len bytes of the first result are copied, always starting at
	 * index 0, and every call advances the state twice.
	 */
	public void nextBytes(byte[] bytes, int pos, int len) 
	{
		synchronized (HashDRBG.class) {
			byte[] bits1 = this.generateHashDRBG(bytes.length,
					securityStrength, requestCounter, null);
			byte[] bits2 = this.generateHashDRBG(bytes.length,
					securityStrength, requestCounter, null);
			if (Arrays.equals(bits1, bits2)) {
				throw new KSXRuntimeException(messages[0]);
			}
			System.arraycopy(bits1, 0, bytes, 0, len);
		}

	}

	public HashDRBG(String newDigestName, int keyBytesLen, int outl,
			byte[] outputBytes) {
		// Sets up a fresh state without the lock or the initialized check, replacing whatever
		// state other instances were using.
		this.initHashDRBG(newDigestName);
		this.instantiateHashDRBG(true, securityStrength, null, outLength, outl);
		// The first output is discarded, and the second is what gets copied to the caller.
		byte[] throwAway = generateHashDRBG(keyBytesLen, securityStrength, 1, null);
		byte[] allOut = generateHashDRBG(keyBytesLen, securityStrength, 1, null);
		System.arraycopy(allOut, 0, outputBytes, 0, keyBytesLen);
	}
	public HashDRBG(String newDigestName, boolean selfTest, int keyBytesLen,
			int outl, int predictionResistanceFlag, byte[] outputBytes) {
		this.initHashDRBG(newDigestName);
		this.instantiateHashDRBG(selfTest, securityStrength, null, outLength, outl);
		// A single generate call whose prediction-resistance flag comes from the caller;
		// outputBytes must hold at least keyBytesLen bytes.
		byte[] allOut = generateHashDRBG(keyBytesLen, securityStrength, predictionResistanceFlag, null);
		System.arraycopy(allOut, 0, outputBytes, 0, keyBytesLen);
	}

	public HashDRBG() {

	}

	private ByteBuffer collectEntropy(int inNumberOfBytesToReturn,
			int optRequestedBitsofEntropy,
			int requestedSecurityStrength, int sourceSize,
			String digestName, int isReseed) {

		// Delegates to the OS entropy collector and then zeroizes the source before returning the
		// collected buffer.
		ByteBuffer entropyInput = entropy.entropyCollectionOfOS(inNumberOfBytesToReturn,
				optRequestedBitsofEntropy, requestedSecurityStrength, sourceSize,
				digestName, isReseed);
		entropy.zeroize();
		return entropyInput;

	}

	/**
	 * Maps each of five digest choices, each reachable by either of two accepted names, to its
	 * strength, seed length, output length and digest. A name that matches no branch leaves the
	 * previous values and digest in place. After that, every max*Length limit is set from
	 * maxLength, and exceptions are swallowed.
	 */
	protected final void initHashDRBG(String newDigestName) {
		try {
			selectDigest: {
				if (newDigestName.equals(messages[7])
						|| newDigestName.equals(messages[14])) {
					securityStrength = 10;
					// 55 bytes is 440 bits; the 111-byte setting in the larger branches is 888
					// bits.
					seedLength = 55;
					outLength = 20;
					digestName = messages[2];
					digest = new SHA1();
					if (!testMode)
						break selectDigest;
				}

				if (newDigestName.equals(messages[15])
						|| newDigestName.equals(messages[17])) {
					securityStrength = 14;
					seedLength = 55;
					outLength = 28;
					digestName = messages[10];
					digest = new SHA224();
					if (!testMode)
						break selectDigest;
				}

				if (newDigestName.equals(messages[5])
						|| newDigestName.equals(messages[11])) {
					securityStrength = 16;
					seedLength = 55;
					outLength = 32;
					digestName = messages[9];
					digest = new SHA256();
					if (!testMode)
						break selectDigest;
				}

				if (newDigestName.equals(messages[13])
						|| newDigestName.equals(messages[8])) {
					securityStrength = 24;
					seedLength = 111;
					outLength = 48;
					digestName = messages[16];
					digest = new SHA384();
					if (!testMode)
						break selectDigest;
				}

				if (newDigestName.equals(messages[12])
						|| newDigestName.equals(messages[6])) {
					securityStrength = 32;
					seedLength = 111;
					outLength = 64;
					digestName = messages[4];
					digest = new SHA512();
				}
			}
			initStrength = securityStrength;
			maxPersonalizationLength = maxLength;
			// Example: the SHA256 branch gives 16 / 2 = 8.
			halfStrength = initStrength / 2;
			maxNonceLength = maxLength;
			maxInputLength = maxLength;
			maxEntropyLength = maxLength;

		} catch (Exception ex) {

		}

	}

	/**
	 * After zeroizing, V and C are replaced by zero-length buffers until instantiateReseedVCEngine
	 * allocates new ones.
	 */
	public final void unInstantiateHashDRBG() {

		zeroize();
		keyBytes = ByteBuffer.allocate(0);
		valueBytes = ByteBuffer.allocate(0);
		reseedCounter = 0;
	}
	@Override
	public final void zeroize() {

		// V and C become new zero-filled buffers of seedLength bytes, and the counter drops to 0.
		keyBytes = ByteBuffer.allocate(seedLength);
		valueBytes = ByteBuffer.allocate(seedLength);
		reseedCounter = 0;
	}
	/**
	 * Hashes V, V+1, V+2 and so on, one digest block each, until enough bytes exist, and returns
	 * the leftmost requested_number_of_bits bytes; despite the name, the count is in bytes.
	 * Returns null if anything inside throws.
	 */
	protected static final byte[] hashGen(
			int requested_number_of_bits, ByteBuffer V,
			BigInteger seedMod) {
		byte[] output=null;
		try {

				// 1. m = ceil(requested_number_of_bits / outlen)
				int m = (int) Math.ceil(requested_number_of_bits
						/ (float) outLength);

				// 2. data = V.
				ByteBuffer data = ByteBuffer.allocate(seedLength);
				V.rewind();
				data.put(V);

				// 3. W = the Null string.
				ByteBuffer w = ByteBuffer.allocate(outLength * m);

				// 4. For i = 1 to m
				// 4.1 wi = hash(data).
				// 4.2 W = W || wi.
				// 4.3 data = (data + 1) mod 2^seedlen
				// 5. returned_bits = Leftmost(W, output_len)
				// 6. Return returned_bits.
				// An all-zero last block means no block has been recorded yet
				byte[] emptyBlock = new byte[outLength];
				int j = 0;

				checkLastBlock: {
					// Allocated lazily, and reallocated when the digest size changes, so the
					// comparison below always works on outLength bytes.
					if (lastBlock == null) {
						lastBlock = new byte[outLength];
							if(!testMode)
								break checkLastBlock;
					}
					if (lastBlock.length != outLength) {
						lastBlock = new byte[outLength];
					}
				}
		
			while(j < m)
			{

				// 4.1 wi = hash(data).
				data.rewind();
				byte[] twi = digest.digest(data.array());
				// Continuous test: a block equal to the previous one is an error
				compareBlock: {
					// When no block has been recorded yet, the first block only seeds lastBlock.
					if (Arrays.equals(lastBlock, emptyBlock)) {
						System.arraycopy(twi, 0, lastBlock, 0,
								twi.length);
						if (!testMode)
							break compareBlock;
					}
					// The catch below turns this exception into a null return.
					if (Arrays.equals(twi, lastBlock)) {
						throw new KSXRuntimeException(
								messages[21]);
					}
					System.arraycopy(twi, 0, lastBlock, 0,
							twi.length);
				}

				w.put(twi);
				// 4.3 data = (data + 1) mod 2^seedlen
				BigInteger dData = new BigInteger(1, data.array()).add(
						BigInteger.ONE).remainder(seedMod);

				data = ByteBuffer.allocate(seedLength);
				data.rewind();
				updateData: {
					if (dData.toByteArray().length > seedLength) {
						data.put(dData.toByteArray(), 1, seedLength);
							if(!testMode)
								break updateData;
					}
					if (dData.toByteArray().length == seedLength) {
						data.put(dData.toByteArray(), 0, seedLength);
							if(!testMode)
								break updateData;
					}
					if (dData.toByteArray().length < seedLength) {
						int padSize = seedLength - dData.toByteArray().length;
						for (int i = 0; i < padSize; i++) {
							data.put((byte) 0x00);
								if(testMode)
									break;
						}

						data.put(dData.toByteArray(), 0, (seedLength - padSize));
					}
				}
			j++;
				if (testMode)
					break;
			}
		// 5. returned_bits = Leftmost(W, output_len)
		output = new byte[requested_number_of_bits];
		w.rewind();
		w.get(output, 0, requested_number_of_bits);
		return output;

	} catch (Exception ex) {

	}
	
	return output;
	}

	/**
	 * Sets V = Hash_df(seed material) and C = Hash_df(0x00 || V), each seedLength bytes long, and
	 * sets the counter to 1; both instantiate paths and both reseed paths finish here.
	 */
	protected static void instantiateReseedVCEngine(ByteBuffer seedMaterial) {
		// 1. seed = Hash_df(seed_material, seedlen)
		derivation.reset();
		keyBytes = ByteBuffer.allocate(seedLength);
		keyBytes.put(derivation.expand(seedMaterial));
		// Without this rewind, HBytes.put would copy nothing from V, because the previous put left
		// its position at the end.
		keyBytes.rewind();

		derivation.reset();

		// 3. C = Hash_df((0x00 || V), seedlen)
		ByteBuffer HBytes = ByteBuffer.allocate(1 + seedLength);
		HBytes.put((byte) 0x00).put(keyBytes);

		valueBytes = ByteBuffer.allocate(seedLength);
		valueBytes.put(derivation.expand(HBytes));

		reseedCounter = 1;
	}
	/**
	 * Returns generator output rather than raw entropy, and null if generation throws.
	 */
	@Override
	protected byte[] _engineGenerateSeed(int numBytes) {
		byte[] b = new byte[numBytes];
			try {
				nextBytes(b);
			} catch (Exception ex) {
				b = null;
			}

			return b;
		
	}

	@Override
	protected void _engineNextBytes(byte[] bytes) {
		nextBytes(bytes);
	}

	/**
	 * Does nothing, so caller-supplied seeds have no effect on the state.
	 */
	@Override
	protected void _engineSetSeed(byte[] seed) {
	}

	// Hash_df derivation: concatenates hash(counter || bit length || input)
	// blocks until seedLength bytes are produced.
	private static class HashDerivation {
		private transient int state;

		private HashDerivation() {
			reset();
		}

		/**
		 * Each block is one counter byte, the requested length in bits as a 4-byte big-endian int,
		 * and then the input. Example: seedLength 55 with a 32-byte digest takes all of block 1
		 * and 23 bytes of block 2.
		 */
		public ByteBuffer expand(ByteBuffer input) {
			int seedLength = HashDRBG.seedLength;
			int digestLength = HashDRBG.digest.getDigestLength();
			ByteBuffer result = ByteBuffer.allocate(seedLength);
			input.rewind();
			ByteBuffer block = ByteBuffer.allocate(input.remaining() + 5);
			int counter = 1;
			while (result.hasRemaining()) {
				input.rewind();
				int count = Math.min(result.remaining(), digestLength);
				// The counter is cast to a byte, so only its low 8 bits go into the block.
				block.put((byte) counter);
				block.putInt(seedLength * 8);
				block.put(input);
				result.put(HashDRBG.digest.digest(block.array()), 0, count);
				// The block has a fixed size, so rewinding lets the next pass overwrite it with
				// the same layout and the next counter.
				block.rewind();
				counter++;
				if (HashDRBG.testMode) {
					break;
				}
			}
			result.rewind();
			return result;
		}

		public void reset() {
			state = 0;
		}
	}
}
