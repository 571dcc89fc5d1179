package com.zalvara.exafe.enc.common.crypto;

import com.zalvara.exafe.common.log.LogManager;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public final class OtpGenerator {
	// powers of ten used to truncate the OTP to the requested number of digits
	private final static int powersOfTen[] = {
		  1,
		  10,
		  100,
		  1000,
		  10000,
		  100000,
		  1000000,
		  10000000,
		  100000000
	};

	static {
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			// register the Lordara provider if it is not yet available
			LordaraProvider.addAsProvider(false, false);
		}
	}
	/**
	 * HOTP (HMAC-SHA256) 알고리즘 구현체
	 * @param secret(String) - Shared Secret Key
	 * @param counter(String) - Counter
	 * @param digits(String) - OTP 자릿수 (Ex. 4, 6, 8)
	 * @return struct(String) - OTP Code
	 */
	public static String hotp(String secret, String counter, String digits) {
		return computeHotp(secret, counter, digits);
	}

	private static byte[] toKeyBytes(String k) {
		BigInteger bi = new BigInteger("10" + k, 16);
		byte[] b = bi.toByteArray();
		int len = b.length-1;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (b[1+i] & 0xff);
		}
		return out;
	}

	private static byte[] hmacSha256(byte[] key, byte[] data) {
		byte[] out = null;

		try {
			SecretKey simpleKey = SecretKeyFactory
					.getInstance("HMACwithSHA256", LordaraProvider.NAME)
					.generateSecret(new SecretKeySpec(key, "HMACwithSHA256"));

			Mac mac8 = Mac.getInstance("HMACwithSHA256", LordaraProvider.NAME);
			mac8.init(simpleKey);

			out = mac8.doFinal(data);
		} catch (NoSuchAlgorithmException	| InvalidKeyException
					| NoSuchProviderException | InvalidKeySpecException ex) {
			LogManager.printStackTrace(ex);
		}

		return out;
	}

	/**
	 * Internal method for computing the OTP
	 *
	 * @param k
	 *            - key
	 * @param c
	 *            - counter in hex string
	 * @param digcount
	 *            - digits to return
	 * @return OTP type String
	 */
	private static String computeHotp(String k, String c, String digcount) {
		int digs = Integer.decode(digcount).intValue();

		while (c.length() < 16) {
			c = '0' + c;
		}
		byte[] counter = toKeyBytes(c);

		byte[] key = toKeyBytes(k);

		byte[] hash = hmacSha256(key, counter);

		if (hash != null) {
			int offset = hash[hash.length - 1] & 0xf;

			long binary = ((hash[offset] & 0x7f) << 24)
						| ((hash[offset + 1] & 0xff) << 16)
						| ((hash[offset + 2] & 0xff) << 8)
						| (hash[offset + 3] & 0xff);

			long otp = binary % powersOfTen[digs];

			String result = Long.toString(otp);
				while (result.length() < digs) {
					result = '0' + result;
				}

			return result;
		}

		return null;
	}
}
