/*
 * Builds end-to-end encrypted request strings and decrypts replies, keeping the session state in
 * static fields. e2eEncrypt runs initCrypto, which makes a fresh session key, a TOTP derived from
 * that key and the public key loaded from PUBLIC_KEY. It then encrypts the payload with the
 * session key, RSA-encrypts the key itself and joins the pieces into one tagged string. e2eDecrypt
 * reads the same static session key, so it works only after an encrypt has set that key. It
 * decrypts with whichever key the latest initialization produced.
 */
package com.zalvara.exafe.e2e.api;

import android.content.Context;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;

import java.security.PublicKey;

public class E2EApiManager {

	private static final String CHARSET = "UTF-8";
	/**
	 * Hex text passed to CipherHelper.loadPublicKey; initCrypto throws 1001 if it is blank and
	 * 1002 if loading returns null.
	 */
	private static final String PUBLIC_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b3c9302e6bc4ecaab7936759fcb1dd2388a1493ca82dc88344bdf32f308f51d0c0182a4148e4c9a9ebed30ead51b14778af3ccf4d44391d15d05f026cfa661a88f7d52891615b6821f7870ed2209337a210dd27682b34cb4f2a6dcf4d093bb4aad3a41e38b17c40734d062992ef0663055cd607f542a89e924209dcdfee61b6f5fbf478f6b0f24dc7e9be1b8fae085f79dca7cfec9bb63031c16e98520fcd6add4a38339fabdbada567b07e88b6aeb04d15d8bd9c4ab83719aed5d8a0baf7cb7f2bda18e9d0c87bbc02276797362c131b549f0dc6b06844428f7d4f0fec980f41ca30d9860d41387b73f891aac733b210330fbba347c2c6245a631f2c345e5c10203010001";

	/**
	 * Defaults to 60; in this class it is only read and written through the accessors at the end,
	 * and the setter does no range check.
	 */
	private static int totpInterval = 60;
	/**
	 * Session key, replaced by each initCrypto run that gets past the license check; null until
	 * the first such run.
	 */
	private static String e2eKey = null;
	private static String totp = null;
	private static PublicKey publicKey = null;

	/**
	 * An unlicensed result returns early and leaves any earlier key, TOTP and public key in place,
	 * while an exception from the check is ignored and initialization goes ahead.
	 */
	private static void initCrypto(final Context context) throws ExafeException {
		try {
			boolean isLicensed = securityUtil.checkLicense();
			if(!isLicensed) return;
		} catch (ExafeException e) {
			// a failing check falls through to initialization
		}
		if(securityUtil.isNotBlank(PUBLIC_KEY)) {
			e2eKey = CipherHelper.generateSessionKey(context);
			totp = CipherHelper.generateTotp(e2eKey);
			publicKey = CipherHelper.loadPublicKey(context, PUBLIC_KEY);
			if(publicKey == null) {
				throw new ExafeException(context, 1002, ErrorHandler.getErrorMessage(1002));
			}
		} else {
			throw new ExafeException(context, 1001, ErrorHandler.getErrorMessage(1001));
		}
	}

	/**
	 * Drops the cached TOTP when the server text reports a verification failure, so the next
	 * e2eEncrypt sets a new one; a null message throws NullPointerException from contains.
	 */
	public static void checkTOTPServerReturnedMessage(final String serverReturnedMessage) {
		if(serverReturnedMessage.contains("TOTP Verify Error")) {
			totp = null;
		}
	}

	public static String e2eDecrypt(final Context context, final String parameter) throws ExafeException {
		boolean isLicensed = LicenseManager.isLicenseValid();

		if(!isLicensed) {
			throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));
		}

		if(!securityUtil.isNotBlank(parameter)) {
			throw new ExafeException(context, 1102, ErrorHandler.getErrorMessage(1102));
		}

		// Without an earlier e2eEncrypt the key is still null and this throws 1003.
		if(!securityUtil.isNotBlank(e2eKey)) {
		    throw new ExafeException(context, 1003, ErrorHandler.getErrorMessage(1003));
		}

		if(!securityUtil.isNotBlank(CHARSET)) {
		    throw new ExafeException(context, 1201, ErrorHandler.getErrorMessage(1201));
		}

		String decryptedParam = CipherHelper.decryptSeed(context, e2eKey, parameter, CHARSET);

		if(!securityUtil.isNotBlank(decryptedParam)) {
			throw new ExafeException(context, 1103, ErrorHandler.getErrorMessage(1103));
		}

		return decryptedParam;
	}

	public static String e2eEncrypt(final Context context, final String parameterDecryptedStr) throws ExafeException {
		// Runs before the license check, so each call that initCrypto treats as licensed starts
		// with a new session key and TOTP.
		initCrypto(context);

		boolean isLicensed = LicenseManager.isLicenseValid();

		if(!isLicensed) {
			throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));
		}

		// With the flag off, the 2008 error is only logged and encryption continues.
		boolean checkE2EEnable = LicenseManager.getCheckE2EFlag();
		if(!checkE2EEnable) {
			try {
				throw new ExafeException(context, 2008, ErrorHandler.getErrorMessage(2008));
			} catch(ExafeException e2eException) {
				LogManager.printStackTrace(e2eException);
			}
		}

		// A key or TOTP that is still null triggers a second initialization, for example after
		// checkTOTPServerReturnedMessage cleared the TOTP and initCrypto then returned early;
		// otherwise the TOTP is recomputed from the current key.
		if(e2eKey == null || totp == null) {
			initCrypto(context);	
		} else {
			totp = CipherHelper.generateTotp(e2eKey);
		}

		if(!securityUtil.isNotBlank(parameterDecryptedStr)) {
			throw new ExafeException(context, 1101, ErrorHandler.getErrorMessage(1101));
		}

		String dataStr = CipherHelper.encryptSeed(context, e2eKey, parameterDecryptedStr, CHARSET);

		if(!securityUtil.isNotBlank(dataStr)) {
			throw new ExafeException(context, 1102, ErrorHandler.getErrorMessage(1102));
		}

		if(publicKey == null) {
			throw new ExafeException(context, 1002, ErrorHandler.getErrorMessage(1002));
		}

		// The session key is wrapped with the RSA public key so the receiver can recover it and
		// decrypt DATA.
		String encinfoStr = CipherHelper.encryptRsa(context, publicKey, e2eKey);

		if(!securityUtil.isNotBlank(encinfoStr)) {
			throw new ExafeException(context, 1004, ErrorHandler.getErrorMessage(1004));
		}

		// Three fields in a fixed order: ENCINFO:<wrapped key>@TOTP:<code>@DATA:<ciphertext>.
		String encryptedString = "ENCINFO:" + encinfoStr + "@TOTP:" + totp + "@DATA:" + dataStr;
		if(!securityUtil.isNotBlank(encryptedString)) {
			throw new ExafeException(context, 1104, ErrorHandler.getErrorMessage(1104));
		}

		return encryptedString;
	}

	public static int getTOTPInterval() {
		return totpInterval;
	}

	public static void setTOTPInterval(int totpInterval) {
		E2EApiManager.totpInterval = totpInterval;
	}

}
