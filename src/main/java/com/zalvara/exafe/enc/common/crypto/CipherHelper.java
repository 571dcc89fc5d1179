package com.zalvara.exafe.enc.common.crypto;

import android.content.Context;
import android.util.Log;

import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.Mac;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.AriaKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public final class CipherHelper {

	static {
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			// register the Lordara provider if it is not yet available
			LordaraProvider.addAsProvider(false, false);
		}
	}

	/**
	 * 세션키를 생성한다. (32Byte)
	 * @param context(Context)
	 * @return struct(String) - 생성된 세션키
	 * @throws ExafeException
	 */
	public static String generateSessionKey(Context context) throws ExafeException {
		if (!LicenseManager.isLicenseValid()) {
			// the license error is raised and then ignored; the key is still generated
			try {
				throw new ExafeException(
						context
						, 1301, ErrorHandler.getErrorMessage(1301));
			} catch (ExafeException e) {
			}
		}

		return securityUtil.bytesToHex(context, generateRandomKey(16));
	}

	// run a cipher on the bytes from run and return the output
	private static byte[] runCipher(
			Context context
			, boolean encrypt
			, String alg
			, String mode
			, byte[] key
			, byte[] toRun
			) {
		byte[] out = null;

		try {
			// get the key
			SecretKey simpleKey = SecretKeyFactory
					.getInstance(alg, LordaraProvider.NAME)
					.generateSecret(new SecretKeySpec(key, alg));

			String delegateMode;

			// ECB and CBC use PKCS5Padding, all other modes use NoPadding
			if ("ECB".equalsIgnoreCase(mode) || "CBC".equalsIgnoreCase(mode)) {
				delegateMode = alg + "/" + mode + "/" + "PKCS5Padding";
			} else {
				delegateMode = alg + "/" + mode + "/" + "NoPadding";
			}

			IvParameterSpec ivSpec = null;
			byte[] iv = securityUtil.hexToBytes(context, "61b92ed53581089d2f1b7fb774f29386");

			ivSpec = new IvParameterSpec(iv);

			Cipher c = null;

			boolean usingIv = usesIv(mode);

			Log.d("zalvara", "E2E 암호화 메세지(서버리턴) : ["+toRun+"]");
			if (encrypt) {
				// get the cipher and initialize it (mode 1: encrypt)
				c = Cipher.getInstance(delegateMode, LordaraProvider.NAME);

				if (usingIv) {
					c.init(1, simpleKey, ivSpec);
				} else {
					c.init(1, simpleKey);
				}
			} else {
				// get the cipher and initialize it (mode 2: decrypt)
				c = Cipher.getInstance(delegateMode, LordaraProvider.NAME);

				if (usingIv) {
					c.init(2, simpleKey, ivSpec);
				} else {
					c.init(2, simpleKey);
				}
			}

			out = c.doFinal(toRun);

		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}

		Log.d("zalvara", "E2E 복호화 메세지(서버리턴) : ["+out+"]");
		return out;
	}

	/**
	 * 평문을 SEED CBC 로 암호화한다.
	 * @param context(Context)
	 * @param seedkey(String) - 세션 키
	 * @param plainText(String) - 암호화 대상
	 * @param encType(String) - 인코딩 UTF-8, euc-kr
	 * @return String
	 * @throws ExafeException
	 */
	public static String encryptSeed(
			Context context
			, String seedkey
			, String plainText
			, String encType
			) throws ExafeException {

		String struct = "";

		try {
			if (!securityUtil.isNotBlank(seedkey)) {
				throw new ExafeException(
						context
						, 1003, ErrorHandler.getErrorMessage(1003));
			}

			if (!securityUtil.isNotBlank(plainText)) {
				throw new ExafeException(
						context
						, 1101, ErrorHandler.getErrorMessage(1101));
			}

			if (!securityUtil.isNotBlank(encType)) {
				throw new ExafeException(
						context
						, 1201, ErrorHandler.getErrorMessage(1201));
			}

			String enc = "SEED";
			String mode = "CBC";

			byte[] key = securityUtil.hexToBytes(context, seedkey);
			byte[] input = plainText.getBytes(encType);

			byte[] result = runCipher(context, true, enc, mode, key, input);
			struct = securityUtil.bytesToHex(context, result);

		} catch (IllegalStateException | UnsupportedEncodingException e) {
			LogManager.printStackTrace(e);
			struct = "";
		}

		if (!securityUtil.isNotBlank(struct)) {
			throw new ExafeException(
					context
					, 1102, ErrorHandler.getErrorMessage(1102));
		}

		return struct;
	}

	/**
	 * 평문을 SHA256 으로 해시 생성한다. (64Byte)
	 * @param context(Context)
	 * @param plainText(String) - 해시를 구하는 대상
	 * @return struct(String) - 생성된 해시
	 */
	public static String hashSha256(Context context, String plainText) {
		String struct = "";

		try {
			byte[] buf = plainText.getBytes();

			MessageDigest sha256 = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
			sha256.update(buf);

			struct = securityUtil.bytesToHex(context, sha256.digest());

		} catch ( Exception e) {
		}

		return struct;
	}

	/**
	 * 평문을 RSA ECB로 암호화한다.
	 * @param context(Context)
	 * @param pubkey(PublicKey) - 공개키
	 * @param plainText(String) - 암호화 대상
	 * @return struct(String) - 암호화된 평문
	 * @throws ExafeException
	 */
	public static String encryptRsa(
			Context context
			, PublicKey pubkey
			, String plainText
			) throws ExafeException {

		String struct = "";

		try {

			String mode = "ECB";

			Cipher cipher = null;

			if (pubkey == null) {
				throw new ExafeException(
						context
						, 1002, ErrorHandler.getErrorMessage(1002));
			}

			if (!securityUtil.isNotBlank(plainText)) {
				throw new ExafeException(
						context
						, 1101, ErrorHandler.getErrorMessage(1101));
			}

			IvParameterSpec ivSpec = null;
			byte[] iv = securityUtil.hexToBytes(context, "61b92ed53581089d2f1b7fb774f29386");
			ivSpec = new IvParameterSpec(iv);

			boolean usingIv = usesIv(mode);

			byte[] input = securityUtil.hexToBytes(context, plainText);

			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);

			// mode 1: encrypt
			if (usingIv) {
				cipher.init(1, pubkey, ivSpec);
			} else {
				cipher.init(1, pubkey);
			}

			byte[] result = cipher.doFinal(input);
			struct = securityUtil.bytesToHex(context, result);

		} catch (NoSuchAlgorithmException
				| NoSuchProviderException
				| InvalidKeyException
				| IllegalBlockSizeException
				| BadPaddingException
				| NoSuchPaddingException ex) {
			LogManager.printStackTrace(ex);
			struct = "";

		} catch (InvalidAlgorithmParameterException ex1) {
			struct = "";
		}

		if (!securityUtil.isNotBlank(struct)) {
			throw new ExafeException(
					context
					, 1102, ErrorHandler.getErrorMessage(1102));
		}

		return struct;
	}

	/**
	 * SEED 복호화
	 * @param context(Context) - Context
	 * @param seedkey(String) - SEED 키
	 * @param encryptedText(String) - 암호화된 평문
	 * @return struct(String) - 복호화된 평문
	 * @throws ExafeException
	 */
	public static String decryptSeed(
			Context context
			, String seedkey
			, String encryptedText
			, String encType
			) throws ExafeException {

		String struct = "";

		try {
			String enc = "SEED";
			String mode = "CBC";

			byte[] key = securityUtil.hexToBytes(context, seedkey);
			byte[] input = securityUtil.hexToBytes(context, encryptedText);

			byte[] out = runCipher(context, false, enc, mode, key, input);
			// a failed decryption yields no bytes and is reported below
			struct = out != null ? new String(out, encType) : "";

		} catch (IllegalStateException e) {
			LogManager.printStackTrace(e);
			struct = "";

		} catch (UnsupportedEncodingException e) {
			struct = "";
		}

		if (!securityUtil.isNotBlank(struct)) {
			throw new ExafeException(
					context
					, 1103, ErrorHandler.getErrorMessage(1103));
		}

		return struct;
	}

	/**
	 * MTOTP Seed 생성 및 시간 경과에 따른 새로운 MTOTP 상수값 계산
	 * @param secretKey(String) - MTOTP Shared Secret Key
	 * @return otpCode(String) -  MTOTP
	 */
	public static String generateTotp(String secretKey) {
		String otpCode = null;
		int interval = 0;
		String seed = null;

		interval = E2EApiManager.getTOTPInterval();
		seed = Long.toHexString(System.currentTimeMillis()/(interval*1000)).toUpperCase();
		while (seed.length() < 16) {
			seed = '0' + seed;
		}
		otpCode = OtpGenerator.hotp(secretKey, seed, "8");
		return otpCode;
	}

	/**
	 * Byte-Base64 Decode
	 * @param struct(byte[]) - Byte 타입 Base64
	 * @return String
	 */
	public static String decodeBase64(byte[] struct) {
		try {
			return new String(Base64Util.decode(struct)).trim();
		} catch (IOException e) {
			LogManager.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Byte-Base64 Encode
	 * @param struct(byte[]) - Byte 타입 구조체
	 * @return String
	 */
	public static String encodeBase64(byte[] struct) {
		try {
			return new String(Base64Util.encode(struct)).trim();
		} catch (IOException e) {
			LogManager.printStackTrace(e);
			return null;
		}
	}

	/**
	 * 공개키 생성
	 * @param context(Context)
	 * @param pubkey(String) - 서버로 부터 수신한 공개키
	 * @return PublicKey
	 */
	public static PublicKey loadPublicKey(Context context, String pubkey) {
		try {
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(securityUtil.hexToBytes(context, pubkey));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			try {
				PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
				return publicKey;
			} catch (InvalidKeySpecException e) {
				LogManager.printStackTrace(e);
			}

		} catch (ExafeException | NoSuchAlgorithmException e) {
			LogManager.printStackTrace(e);
		}

		return null;
	}

	/**
	 * Returns a HASHDRBGSHA256 SecureRandom from the Lordara provider
	 *
	 * @return SecureRandom
	 */
	public static SecureRandom newSecureRandom() {
		try {
			return SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
		} catch (Exception e) {
			throw new RuntimeException("HASHDRBGSHA256 Failed", e);
		}
	}

	/**
	 * Generate a random secret wrapped as an ARIA key.
	 *
	 * @param keylength number of random bytes
	 * @return encoded key bytes, or null if the ARIA key cannot be built
	 */
	public static byte[] generateRandomKey(int keylength) {
		byte[] seed = new byte[keylength];
		newSecureRandom().nextBytes(seed);

		AriaKey key;
		try {
			key = new AriaKey(seed);
		} catch (Exception e) {
			return null;
		}
		return key.getEncoded();
	}

	/**
	 * Hmac-sha1 단방향 암호화
	 * @param data(byte[]) - 암호화 대상
	 * @param key(byte[]) - 암호화 Key
	 * @return byte[]
	 */
	public static byte[] hmacSha1(byte[] data, byte[] key) {
		byte[] result = null;

		try {
			Mac mac = Mac.getInstance("HMACwithSHA1", LordaraProvider.NAME);
			mac.init(new SecretKeySpec(key, "HMACwithSHA1"));
			result = mac.doFinal(data);
		} catch (NoSuchAlgorithmException	| InvalidKeyException
					| NoSuchProviderException ex) {
			LogManager.printStackTrace(ex);
		}

		return result;
	}

	// check to see if IV is used/needed
	private static boolean usesIv(String mode) {
		return (null != mode
				&& (mode.equalsIgnoreCase("CBC")
						|| mode.equalsIgnoreCase("CFB")
						|| mode.equalsIgnoreCase("CFB16")
						|| mode.equalsIgnoreCase("CFB32")
						|| mode.equalsIgnoreCase("CFB64")
						|| mode.equalsIgnoreCase("CFB128")
						|| mode.equalsIgnoreCase("OFB")
						|| mode.equalsIgnoreCase("OFB16")
						|| mode.equalsIgnoreCase("OFB32")
						|| mode.equalsIgnoreCase("OFB64")
						|| mode.equalsIgnoreCase("OFB128")));
	}
}
