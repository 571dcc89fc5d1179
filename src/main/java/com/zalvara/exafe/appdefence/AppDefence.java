/*
 * Client side of an app-defence exchange: it fills XML request templates read from assets, parses
 * the XML replies, and keeps session and module state between calls in static fields. Each value
 * passed to the setEncrypted methods is wrapped in a token: the value encrypted with a fresh SEED
 * key in CBC mode, then "@", then that key encrypted with an RSA pair kept in memory for the
 * value's type. loadXmlTemplate decrypts each token once, when it builds the request that needs
 * it, and that also drops the token's RSA pair. handleResponse reads the reply's result code,
 * records it through CommonAPIManager, and on failure clears state, shows an alert or schedules
 * the process to exit.
 */
package com.zalvara.exafe.appdefence;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zalvara.exafe.common.CommonAPIManager;
import com.zalvara.exafe.common.CommonUtil;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.util.securityUtil;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppDefence
{
	/**
	 * Context used by exitApplication, which casts it to Activity; loadXmlTemplate and postResult
	 * overwrite it on every call.
	 */
	static Context appContext;
	/**
	 * Last ExitTask created by scheduleExit; a new one replaces it on every call.
	 */
	private static TimerTask exitTask;
	/**
	 * Error code recorded by postResult just before it sends its message.
	 */
	static String errorCode;
	
	/**
	 * Session value from the last successful "01001" reply; other templates insert it as
	 * %SESSION%, and resetState empties it.
	 */
	private static String session = "";
	/**
	 * Token strings in the form "cipherText@wrappedKey"; each is emptied or nulled as soon as it
	 * has been decrypted.
	 */
	private static String encryptedId = "";
	private static String encryptedPwd = "";
	/**
	 * Encoded module data from the "02003" reply; "02001" requests read their timestamp and random
	 * values from it and hash it.
	 */
	private static String moduleData = "";
	private static String encryptedHash = "";
	/**
	 * One RSA pair per token type, created lazily by getKeyPair and set to null once that type's
	 * token is decrypted, so each pair opens at most one token.
	 */
	private static KeyPair idKeyPair = null;
	private static KeyPair pwdKeyPair = null;
	private static KeyPair hashKeyPair = null;
	/**
	 * Paths checked by checkRooted when running "su" fails.
	 */
	private static String[] rootBinaryPaths = new String[] {
		"/system/bin/su",
		"/system/xbin/su",
		"/system/app/SuperUser.apk",
		"/data/data/com.noshufou.android.su"
	};
	/**
	 * Bound to the main looper, so messages sent by postResult are handled on the UI thread
	 * whichever thread sends them.
	 */
	private static Handler uiHandler = new MainHandler(Looper.getMainLooper());
	
	/**
	 * A 1024-bit key is 128 bytes, and PKCS#1 v1.5 padding leaves room for 117 bytes of data; the
	 * Base64 text of a 16-byte SEED key is 24 characters, so it fits.
	 */
	private static final int RSA_KEY_LENGTH = 1024;
	/**
	 * Line width that encryptModuleData uses to re-wrap the module data before decoding it.
	 */
	private static final int BASE64_LINE_LENGTH = 64;
	
	/**
	 * Selects the token type, and with it the RSA pair and the token field that are used.
	 */
	private static final int KEY_TYPE_ID = 1;
	private static final int KEY_TYPE_PWD = 2;
	private static final int KEY_TYPE_HASH = 3;
	
	/**
	 * Result codes shared by the root check and the reply handling; checkRooted returns "01" when
	 * it finds root, the same text as RESULT_LOGINED.
	 */
	private static final String RESULT_OK = "00";
	private static final String RESULT_LOGINED = "01";
	private static final String RESULT_ROOTED = "02";
	
	/**
	 * Numeric codes added to alert text; ERR_ROOTED also tells scheduleExit to post the message
	 * for error 3002.
	 */
	private static final String ERR_LOGINED = "3003";
	private static final String ERR_ROOTED = "3002";
	
	// < Replace Xml >
	public static String loadXmlTemplate(Context context, String fileName)
	{
		// Returns null if the asset can't be opened or is empty; otherwise the template is
		// identified by a marker code it contains, and only the first matching branch fills it.
		String xmlData = null;
		
		InputStream is = null;
		AssetManager am = context.getResources().getAssets();
		
		appContext = context;
		
		try
		{
			is = am.open("appdefence_xml/" + fileName);
			
			// available() is used as the full size and a single read() fills the buffer, which
			// relies on an asset stream returning the whole file at once.
			int bytesAvailable = is.available();
			
			if (bytesAvailable > 0)
			{
				byte[] result = new byte[bytesAvailable];
				
				is.read(result);
				
				xmlData = new String(result);
			}
			
		}
		catch (Exception e)
		{
			LogManager.printStackTrace(e);
		}
		finally
		{
			try
			{
				if (is != null) {
					is.close();
				}
			}
			catch (Exception e)
			{
				LogManager.printStackTrace(e);
			}
		}
		
		if (xmlData == null)
		{
			return xmlData;
		}
		
		// Each marker is searched as plain text anywhere in the template, in the order 01001,
		// 02001, 02003, 02004, 03001.
		if (xmlData.contains("01001"))
		{
			xmlData = xmlData.replaceAll("%SESSION%", "");
			// checkRooted also sets the defence result to "02" when it finds root, so building
			// this request can change the stored result.
			xmlData = xmlData.replaceAll("%OSRESULT%", checkRooted());
			xmlData = xmlData.replaceAll("%TYPE%", "1");
			xmlData = xmlData.replaceAll("%DEVICEHASH%", getDeviceHash(context));
			// quoteReplacement is needed because replaceAll treats "$" and "\" in the replacement
			// as group references; a decrypted ID or password containing them would otherwise be
			// mangled or throw. Decrypting also uses up the token, so a second request needs the
			// values to be set again.
			xmlData = xmlData.replaceAll("%ID%", Matcher.quoteReplacement(decryptId(context)));
			xmlData = xmlData.replaceAll("%PWDHASH%", Matcher.quoteReplacement(decryptPwd(context)));
		}
		else if (xmlData.contains("02001"))
		{
			xmlData = xmlData.replaceAll("%SESSION%", session);
			String decodedData1 = CipherHelper.decodeBase64(moduleData.getBytes());
			// Removing all whitespace makes each attribute's closing quote touch the next name, so
			// end markers such as "\"varRandom" match; for example TimeStamp="1" varRandom becomes
			// TimeStamp="1"varRandom.
			decodedData1 = Pattern.compile("\\s").matcher(decodedData1).replaceAll("");
			xmlData = xmlData.replaceAll("%TIMESTAMP%", extractBetween(decodedData1, "TimeStamp=\"", "\"varRandom"));
			String decodedData2 = CipherHelper.decodeBase64(moduleData.getBytes());
			decodedData2 = Pattern.compile("\\s").matcher(decodedData2).replaceAll("");
			// "Random=\"" first appears inside "varRandom=\"", so for varRandom="abc"function this
			// yields abc.
			xmlData = xmlData.replaceAll("%RANDOM%", extractBetween(decodedData2, "Random=\"", "\"function"));
			xmlData = xmlData.replaceAll("%MODULENO%", ModuleInfo.moduleNo);
			xmlData = xmlData.replaceAll("%FILENAME%", ModuleInfo.fileName);
			// Hashes moduleData, which comes from the last "02003" reply, so that reply must be
			// handled before this template is built.
			xmlData = xmlData.replaceAll("%HASH%", encryptModuleData(context));
		}
		else if (xmlData.contains("02003"))
		{
			xmlData = xmlData.replaceAll("%SESSION%", session);
			xmlData = xmlData.replaceAll("%OS%", "01");
			xmlData = xmlData.replaceAll("%BIT%", getCpuBits());
			xmlData = xmlData.replaceAll("%TYPE%", "JS");
		}
		else if (xmlData.contains("02004"))
		{
			xmlData = xmlData.replaceAll("%SESSION%", session);
			xmlData = xmlData.replaceAll("%OS%", "01");
			xmlData = xmlData.replaceAll("%BIT%", getCpuBits());
			xmlData = xmlData.replaceAll("%TYPE%", "APK");
		}
		else if (xmlData.contains("03001"))
		{
			xmlData = xmlData.replaceAll("%SESSION%", session);
			// The cast means this branch only works when the context is an Activity.
			xmlData = xmlData.replaceAll("%APPID%", ((Activity) context).getPackageName());
			if (CommonAPIManager.getAppDefenceVersion() == 2)
			{
				xmlData = xmlData.replaceAll("%OS%", "01");
				xmlData = xmlData.replaceAll("%APPVERSION%", getVersionName(context));
			}
			xmlData = xmlData.replaceAll("%MODULENO%", ModuleInfo.moduleNo);
			xmlData = xmlData.replaceAll("%HASH%", getDecryptedHash(context));
		}
		
		return xmlData;
	}
	//
	
	// < Set Encrypted Data >
	public static void setEncryptedId(Context context, byte[] data)
	{
		// Decodes the bytes with the platform default charset; seedCrypt then encrypts the
		// resulting text as UTF-8.
		String encodedData = new String(data, 0, data.length);
		
		try
		{
			// On a key-spec or parameter exception the previous token is kept; errors caught
			// inside the helpers instead give a token built from empty strings.
			encryptedId = buildCipherToken(context, encodedData, KEY_TYPE_ID);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
	}
	
	public static void setEncryptedPwd(Context context, byte[] data)
	{
		String encodedData = new String(data, 0, data.length);
		
		try
		{
			encryptedPwd = buildCipherToken(context, encodedData, KEY_TYPE_PWD);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
	}
	
	public static void setEncryptedHash(Context context, byte[] data)
	{
		String encodedData = new String(data, 0, data.length);
		
		// Set to null first, so an exception leaves no token, and getDecryptedHash then returns ""
		// because it requires an "@".
		encryptedHash = null;
		
		try
		{
			encryptedHash = buildCipherToken(context, encodedData, KEY_TYPE_HASH);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
	}
	
	private static String buildCipherToken(Context context, String plainText, int keyType) throws InvalidAlgorithmParameterException, InvalidKeySpecException
	{
		String token = "";
		String sessionKey = "";
		
		// Since an ID token resets all three pairs, the ID has to be set before the password and
		// the hash, or their tokens can't be decrypted later.
		if (keyType == KEY_TYPE_ID)
		{
			// A new ID token starts a new set of RSA key pairs
			idKeyPair = null;
			pwdKeyPair = null;
			hashKeyPair = null;
		}
		
		SecretKey key = generateSeedKey();
		
		// The RSA layer wraps the Base64 text of the key, not the raw bytes, which is why
		// decodeSeedKey Base64-decodes the result of RSA decryption.
		sessionKey = CipherHelper.encodeBase64(key.getEncoded());
		plainText = seedCrypt(context, true, key, plainText);
		
		token = rsaEncrypt(context, sessionKey, keyType);
		// Token layout is cipherText@wrappedKey; decryptPayload splits it on "@", which neither
		// encoded part is expected to contain.
		token = plainText + "@" + token;
		
		return token;
	}
	//
	
	// Response
	public static String handleResponse(Context context, String errorCode, String xmlData)
	{
		// Returns "00" on success or a code for the failure, except for "02003", where it returns
		// the decoded module data, and an unknown code, where it returns "".
		String resultMsg = RESULT_OK;
		
		if (errorCode.contains("01001"))
		{
			String result = extractTag(xmlData, "RESULT");
			String session = extractTag(xmlData, "SESSION");
			
			// The result is cleared first so that a result left by an earlier call doesn't survive
			// a good reply.
			CommonAPIManager.setAppDefenceResult(RESULT_OK); // Clear Defence Result
			
			if (result.contains(RESULT_LOGINED))
			{
				CommonAPIManager.setAppDefenceResult(RESULT_LOGINED); // Set Defence Result
				
				resetState();
				
				if (CommonAPIManager.getAlertMessageView())
				{
					CommonUtil.exafeAlert(context, "Error", ERR_LOGINED);
				}
				
				resultMsg = RESULT_LOGINED;
			}
			else if (result.contains(RESULT_ROOTED) && checkRooted().contains(RESULT_LOGINED))
			{
				CommonAPIManager.setAppDefenceResult(RESULT_ROOTED); // Set Defence Result
				
				resetState();
				
				if (CommonAPIManager.getAppDefenceProcessKill())
				{
					// Passes the static appContext, not the context argument; a null title is
					// given because the message decides which text is posted.
					scheduleExit(appContext, null, RESULT_ROOTED + " : " + ERR_ROOTED);
				}
				else if (CommonAPIManager.getAlertMessageView())
				{
					CommonUtil.exafeAlert(context, "Error", RESULT_ROOTED + " : " + ERR_ROOTED);
				}
				
				resultMsg = RESULT_ROOTED;
			}
			else
			{
				// An empty session is still stored, after an alert and result "09", so later
				// requests carry an empty %SESSION%.
				if (session.isEmpty())
				{
					CommonAPIManager.setAppDefenceResult("09"); // Set Defence Result
					
					CommonUtil.exafeAlert(context, "Error", "Session value is null");
				}
				
				AppDefence.session = session;
			}
		}
		else if (errorCode.contains("02001"))
		{
			// < Load Module >
			String result = extractTag(xmlData, "RESULT");
			String resultInfo = extractTag(xmlData, "RESULTINFO");
			
			CommonAPIManager.setAppDefenceResult("00"); // Clear Defence Result	
			
			if (!result.contains(RESULT_OK))
			{
				resultMsg = "03";
				CommonAPIManager.setAppDefenceResult("03"); // Set Defence Result
				
				resetState();
				
				if (CommonAPIManager.getAlertMessageView())
				{
					CommonUtil.exafeAlert(context, "Error", "03" + " : " + resultInfo);
				}
			}
		}
		else if (errorCode.contains("02003"))
		{
			// < Load JS >
			CommonAPIManager.setAppDefenceResult("00"); // Clear Defence Result
			
			// These values are used later by the "02001" and "03001" templates; resetState empties
			// them.
			ModuleInfo.moduleNo = extractTag(xmlData, "MODULENO");
			ModuleInfo.fileName = extractTag(xmlData, "FILENAME");
			extractTag(xmlData, "TYPE");
			moduleData = extractTag(xmlData, "ENCRYPTEDMODULEDATA");
			
			if (moduleData.isEmpty())
			{
				resultMsg = "04"; // Module data is empty
				CommonAPIManager.setAppDefenceResult("04"); // Set Defence Result
			}
			else
			{
				// The decoded module itself is returned as the result text, so callers can't tell
				// it from a code by length alone.
				resultMsg = CipherHelper.decodeBase64(moduleData.getBytes());
			}
		}
		else if (errorCode.contains("02004"))
		{
			// < Load APK >
			extractTag(xmlData, "MODULENO");
			extractTag(xmlData, "FILENAME");
			extractTag(xmlData, "TYPE");
			ModuleInfo.downloadUrl = extractTag(xmlData, "DOWNLOADURL");
			
			CommonAPIManager.setAppDefenceResult("00"); // Clear Defence Result
			
			if (ModuleInfo.downloadUrl.isEmpty())
			{
				resultMsg = "05"; // Download URL is empty
				CommonAPIManager.setAppDefenceResult("05"); // Set Defence Result
			}
		}
		else if (errorCode.contains("03001"))
		{
			// < Verify HASH >
			String result = extractTag(xmlData, "RESULT");
			String resultInfo = extractTag(xmlData, "RESULTINFO");
			
			// State is reset whether or not the check passes, so another full run from "01001" is
			// needed afterwards.
			resetState();
			
			if (result.contains(RESULT_OK))
			{
				CommonAPIManager.setAppDefenceResult("00"); // Clear Defence Result
			}
			else
			{
				resultMsg = "06";
				CommonAPIManager.setAppDefenceResult("06"); // Set Defence Result
				
				if (CommonAPIManager.getAppDefenceProcessKill())
				{
					scheduleExit(context, "Error", resultMsg + " : " + resultInfo);
				}
				else
				{
					if (CommonAPIManager.getAlertMessageView())
					{
						CommonUtil.exafeAlert(context, "Error", resultMsg + " : " + resultInfo);
					}
				}
			}
		}
		else
		{
			resultMsg = "";
		}
		
		return resultMsg;
	}
	//
	
	// < Check Rooted > 
	private static String checkRooted()
	{
		boolean suFound = false;
		
		try
		{
			// If exec finds and starts "su" without throwing, the device counts as rooted; any
			// exception means su couldn't be started, and the file check runs instead.
			Process suProcess = Runtime.getRuntime().exec("su");
			
			suFound = true;
			
			suProcess.destroy();
			suProcess.getOutputStream().close();
			suProcess.getInputStream().close();
			suProcess.getErrorStream().close();
		}
		catch(Exception e1) { }
		
		if (!suFound)
		{
			File[] rootFileList = new File[rootBinaryPaths.length];
			
			for (int i = 0; i < rootBinaryPaths.length; i++) {
				rootFileList[i] = new File(rootBinaryPaths[i]);
			}
			
			suFound = anyFileExists(rootFileList);
		}
		
		if (suFound)
		{
			CommonAPIManager.setAppDefenceResult(RESULT_ROOTED);
		}
		
		// Returns "01" when root is found and "00" otherwise.
		return suFound ? "01" : "00";
	}
	//
	
	// < Get Device Hash >
	private static String getDeviceHash(Context context)
	{
    	String hash = null;

    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    	// Concatenating with "" turns a null from these calls into the text "null", so the values
    	// below are never null.
    	String tmDeviceId = ""+tm.getDeviceId();
    	String tmSerialNumber = ""+tm.getSimSerialNumber();
    	String androidId = ""+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    	// The UUID is built from String.hashCode values: the Android ID fills the high 64 bits,
    	// and the device ID in the upper half plus the SIM serial fill the low 64 bits.
    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDeviceId.hashCode() << 32) | tmSerialNumber.hashCode());
    	String adapterAddress = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    	
    	String combinedId = deviceUuid.toString() + adapterAddress;
    	
    	try
    	{
			// Returns null if hashing throws, and that null is then passed to replaceAll as the
			// %DEVICEHASH% value.
			hash = CipherHelper.hashSha256(context, combinedId);
		}
    	catch (Exception e)
    	{
    		LogManager.printStackTrace(e);
		}
    	
		getVersionName(context);

		return hash;
	}
	//
	
	// < Get Decrypted Data >
	private static String decryptId(Context context)
	{
		String decryptedId = "";
		
		try
		{
			// An empty field means no ID was set or it was already used; "" is returned and no RSA
			// pair is touched.
			if (!encryptedId.isEmpty())
			{
				decryptedId = decryptPayload(context, encryptedId, KEY_TYPE_ID);
			}
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
		finally
		{
			// Cleared in finally, so the token is used up even when decryption fails.
			encryptedId = "";
		}
		
		return decryptedId;
	}
	
	private static String decryptPwd(Context context)
	{
		String decryptedPwd = "";
		
		try
		{
			if (!encryptedPwd.isEmpty())
			{
				decryptedPwd = decryptPayload(context, encryptedPwd, KEY_TYPE_PWD);
			}
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
		finally
		{
			encryptedPwd = "";
		}
		
		return decryptedPwd;
	}
	
	private static String getDecryptedHash(Context context)
	{
		String decryptedHash = "";
		
		try
		{
			if (encryptedHash != null && encryptedHash.contains("@"))
			{
				// The decrypted text is re-encoded as Base64 before it is sent as %HASH%.
				decryptedHash = new String(decryptPayload(context, encryptedHash, KEY_TYPE_HASH).getBytes());
				decryptedHash = CipherHelper.encodeBase64(decryptedHash.getBytes());
			}
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
		finally
		{
			encryptedHash = null;
		}
		
		return decryptedHash;
	}
	
	private static String decryptPayload(Context context, String encryptedPayload, int keyType) throws InvalidAlgorithmParameterException, InvalidKeySpecException
	{
		String payloadValue = null;
		String sessionKey = null;
		
		// Part 0 is the SEED ciphertext and part 1 the RSA-wrapped key; a token without "@" makes
		// payloadParts[1] throw ArrayIndexOutOfBoundsException, which isn't caught here.
		String[] payloadParts = encryptedPayload.split("@");
		
		try
		{
			sessionKey = new String(payloadParts[1]);
			
			payloadValue = new String(payloadParts[0]);
			
			sessionKey = new String(rsaDecrypt(securityUtil.decode(context, sessionKey), keyType));
			
			SecretKey key = decodeSeedKey(sessionKey);
			
			payloadValue = seedCrypt(context, false, key, payloadValue);
		}
		catch (ExafeException e)
		{
			LogManager.printStackTrace(e);
			payloadValue = "";
		}
		
		// The pair is dropped after every attempt, successful or not, so this token can never be
		// decrypted again.
		if (keyType == KEY_TYPE_ID)
		{
			idKeyPair = null;
		}
		else if (keyType == KEY_TYPE_PWD)
		{
			pwdKeyPair = null;
		}
		else if (keyType == KEY_TYPE_HASH)
		{
			hashKeyPair = null;
		}
		
		return payloadValue;
	}
	//
	
	// < SEED Crypt >
	private static SecretKey generateSeedKey()
	{
		SecretKey key = null;
		// A 16-byte (128-bit) random key, created afresh for every token.
		byte[] seedKey = new byte[16];
		
		try
		{
			CipherHelper.newSecureRandom().nextBytes(seedKey);
			SecretKeyFactory secFac = SecretKeyFactory.getInstance("SEED", LordaraProvider.NAME);
			java.security.spec.KeySpec kSpec = new SecretKeySpec(seedKey, "SEED");
			key = secFac.generateSecret(kSpec);
		}
		catch (NoSuchAlgorithmException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchProviderException e)
		{
	    	LogManager.printStackTrace(e);
		}
		catch (InvalidKeySpecException e)
		{
			LogManager.printStackTrace(e);
		}
		
		return key;
	}
	
	private static SecretKey decodeSeedKey(String encodedKey)
	{
		SecretKey key = null;
        
		try
        {
        	SecretKeyFactory secFac = SecretKeyFactory.getInstance("SEED", LordaraProvider.NAME);
			// Flag 0 is Base64.DEFAULT, which accepts the text produced by
			// CipherHelper.encodeBase64 on the encrypting side.
			byte[] keyData = Base64.decode(encodedKey, 0);
			java.security.spec.KeySpec kSpec = new SecretKeySpec(keyData, 0, keyData.length, "SEED");
			key = secFac.generateSecret(kSpec);
        }
        catch (NoSuchAlgorithmException e)
        {
            LogManager.printStackTrace(e);
        }
        catch (NoSuchProviderException e)
        {
            LogManager.printStackTrace(e);
        }
        catch (InvalidKeySpecException e)
        {
            LogManager.printStackTrace(e);
        }
		
		return key;
	}
	
	private static String seedCrypt(Context context, 
			boolean isEncrypt, 
			SecretKey sessionKey,
			String plainText)
	{
		String resultText = "";
		
		try
		{
			// The same fixed IV is used for encrypting and decrypting, so a token decrypts only
			// with the key it was built with.
			byte[] ivkey = securityUtil.decode(context, "61b92ed53581089d2f1b7fb774f29386");
			IvParameterSpec iv = null;
			iv = new IvParameterSpec(ivkey);
			
			if (isEncrypt)
			{
				Cipher cipher = null;
				cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", LordaraProvider.NAME);
				
				cipher.init(Cipher.ENCRYPT_MODE, sessionKey, iv);
				
				byte[] en = cipher.doFinal(plainText.getBytes("UTF-8"));

				// Output is encoded with securityUtil.encode, and the decrypt branch reverses it
				// with securityUtil.decode.
				resultText = securityUtil.encode(context, en);
			}
			else
			{
				Cipher cipher = null;
				cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", LordaraProvider.NAME);
				
				cipher.init(Cipher.DECRYPT_MODE, sessionKey, iv);
				
				byte[] decodedCipher = securityUtil.decode(context, plainText);
				
				byte[] de = cipher.doFinal(decodedCipher);

				resultText = new String(de, "UTF-8");
			}
		}
		catch (Exception e)
		{
			LogManager.printStackTrace(e);
		}
		
		// Any exception is logged and "" is returned, so callers get an empty string rather than
		// an error.
		return resultText;
	}
	//
	
	// < RSA Crypt >
	private static String rsaEncrypt(Context context, 
			String data, 
			int keyType)
	{
		String resultText = "";
		
		try
		{
			Cipher rsaCipher = null;
			byte[] en = null;
			
			rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);

			// getKeyPair creates and stores the pair if this type has none yet, so encrypting
			// always has a key.
			rsaCipher.init(Cipher.ENCRYPT_MODE, getKeyPair(keyType).getPublic());
			
			en = rsaCipher.doFinal(data.getBytes("UTF-8"));

			resultText = securityUtil.encode(context, en);
		}
		catch (IllegalStateException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchProviderException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeyException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (BadPaddingException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (IllegalBlockSizeException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchPaddingException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (ExafeException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (UnsupportedEncodingException e)
		{
			LogManager.printStackTrace(e);
		}
		
		return resultText;
	}
	
	private static byte[] rsaDecrypt(byte[] encryptedData, int keyType)
	{
		byte[] decodedData = null;
		
		try
		{
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);

			// Uses the private half of the same per-type pair; if it was dropped, getKeyPair makes
			// a new pair and decryption fails.
			rsaCipher.init(Cipher.DECRYPT_MODE, getKeyPair(keyType).getPrivate());
			
			decodedData = rsaCipher.doFinal(encryptedData);
		}
		catch (IllegalStateException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchPaddingException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (NoSuchProviderException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (InvalidKeyException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (BadPaddingException e)
		{
			LogManager.printStackTrace(e);
		}
		catch (IllegalBlockSizeException e)
		{
			LogManager.printStackTrace(e);
		}
		
		// Returns null if any step throws.
		return decodedData;
	}
	
	private static KeyPair getKeyPair(int keyType)
	{
		KeyPair keyPair = null;
		
		// An unknown keyType falls through, so a pair is generated but not stored in any field.
		if (keyType == KEY_TYPE_ID)
		{
			keyPair = idKeyPair;
		}
		else if (keyType == KEY_TYPE_PWD)
		{
			keyPair = pwdKeyPair;
		}
		else if (keyType == KEY_TYPE_HASH)
		{
			keyPair = hashKeyPair;
		}
		
		if (keyPair == null)
		{
			KeyPairGenerator kpg = null;
			
			try
			{
				kpg = KeyPairGenerator.getInstance("RSA");
			}
			catch (NoSuchAlgorithmException e) { }

			kpg.initialize(RSA_KEY_LENGTH, CipherHelper.newSecureRandom());
			
			keyPair = kpg.generateKeyPair();
		}
		
		if (keyType == KEY_TYPE_ID)
		{
			idKeyPair = keyPair;
		} 
		else if (keyType == KEY_TYPE_PWD)
		{
			pwdKeyPair = keyPair;
		}
		else if (keyType == KEY_TYPE_HASH)
		{
			hashKeyPair = keyPair;
		}
		
		return keyPair;
	}
	//

	// < Encrypt Module >
	private static String encryptModuleData(Context context)
	{
		String base64EncodedData = "";
		String wrappedData = "";
		int i = 0;
		
		// Re-wrap the module data into lines of BASE64_LINE_LENGTH characters
		while (i < moduleData.length())
		{
			if ((i * BASE64_LINE_LENGTH) > moduleData.length())
			{
				break;
			}
			else if (((i + 1) * BASE64_LINE_LENGTH) - 1 >= moduleData.length())
			{
				wrappedData += moduleData.substring(i * BASE64_LINE_LENGTH, moduleData.length());
				break;
			}
			else
			{
				wrappedData += moduleData.substring(i * BASE64_LINE_LENGTH, (i + 1) * BASE64_LINE_LENGTH) + "\n";
			}
			
			i++;
		}
		
		try
		{
			// The wrapped text is decoded to the module bytes, hashed with SHA-256, and the hash
			// string is Base64-encoded; on failure the defence result is set to "07" and "" is
			// returned.
			String moduleHash = CipherHelper.hashSha256(context, CipherHelper.decodeBase64(wrappedData.getBytes()));
			base64EncodedData = CipherHelper.encodeBase64(moduleHash.getBytes());
		}
		catch (Exception e)
		{
			CommonAPIManager.setAppDefenceResult("07");
			LogManager.printStackTrace(e);
		}
		
		return base64EncodedData;
	}
	//
	
	// < Common Functions >
	private static void postResult(Context context, String errorCode, String resultMsg)
	{
		// Stores the context and code in the shared statics and sends the message, carrying
		// resultMsg as its object, to the main-thread handler.
		Message msg = Message.obtain();
		msg.obj = resultMsg;
		
		appContext = context;
		
		AppDefence.errorCode = errorCode;
		
		uiHandler.sendMessage(msg);
	}
	
    static void showAlertDialog(Context context, String title, String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setOnKeyListener(new BackKeyListener());
		
		alert.setTitle(title).setMessage(message).setPositiveButton("OK", new DismissListener()).create();
		
		alert.show();
	}
	
	/**
	 * Needs appContext to be an Activity: finishAffinity closes this task's activities, then
	 * System.exit ends the process.
	 */
	static void exitApplication()
	{
		((Activity) appContext).finishAffinity();
		
		System.exit(0);
	}
	
	private static String getVersionName(Context context)
	{
		String version = "";

		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogManager.printStackTrace(e);
		}

		return version;
	}
	
	private static String getCpuBits()
	{
		String cpuBitType = "32";
		
		// An ABI such as "arm64-v8a" contains "64" and gives "64"; one such as "armeabi-v7a" gives
		// "32".
		if (android.os.Build.CPU_ABI.contains("64"))
		{
			cpuBitType = "64";
		}
		
		return cpuBitType;
	}
	
	private static void scheduleExit(Context context, String errorCode, String resultMsg)
	{
		String appPackage = ((Activity) context).getPackageName();
		ActivityManager actvityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		
		exitTask = new ExitTask();
		
		// The exit is scheduled only when a running process has the package's name; if none
		// matches, nothing happens.
		List<ActivityManager.RunningAppProcessInfo> procTest = actvityManager.getRunningAppProcesses();
		
		try
		{
			for (ActivityManager.RunningAppProcessInfo procInfo : procTest)
			{
				if (procInfo.processName.equals(appPackage))
				{
					(new Timer()).schedule(exitTask, 5000L);
					
					if (resultMsg.contains(ERR_ROOTED))
					{
						postResult(context, ERR_ROOTED, ErrorHandler.getErrorMessage(3002));
					}
					else
					{
						postResult(context, errorCode, resultMsg);
					}
					
					break;
				}
			}
		}
		catch (Exception e)
		{
			LogManager.printStackTrace(e);
		}

		return;
	}

	// < Common Utilities >
	private static String extractTag(String xmlData, String startTag)
	{
		int startIndex = 0;
		int lastIndex = 0;
		
		// For "<RESULT>00</RESULT>" the substring runs from index 0 to index 10, giving
		// "<RESULT>00", and removing the open tag leaves "00"; a missing tag gives "".
		if (xmlData.contains(startTag))
		{
			startIndex = xmlData.indexOf("<" + startTag + ">");
			lastIndex = xmlData.lastIndexOf("</" + startTag + ">");
			
			xmlData = xmlData.substring(startIndex, lastIndex);
			xmlData = xmlData.replaceAll("<" + startTag + ">", "");
		}
		else
		{
			xmlData = "";
		}
		
		return xmlData;
	}
	
	private static String extractBetween(String data, String start, String end)
	{
		int startIndex = 0;
		int lastIndex = 0;
		
		if (data.contains(start))
		{
			startIndex = data.indexOf(start);
			// The end marker is searched from the start of the string, so it has to come after the
			// first start marker.
			lastIndex = data.indexOf(end);
			
			data = data.substring(startIndex, lastIndex);
			data = data.replaceAll(start, "");
		}
		else
		{
			data = "";
		}
		
		return data;
	}
	
	private static boolean anyFileExists(File... rootPaths)
	{
		for (File fileItem : rootPaths)
		{
			if (fileItem == null) continue;
			// Only regular files count; a directory at one of these paths is not a match.
			if (fileItem.exists() && fileItem.isFile()) {
				return true;
			}
		}
		
		return false;
	}
	//
	
	private static void resetState()
	{
		// Clears the session, tokens and module info but not the RSA pairs; those are dropped only
		// when a token is decrypted or a new ID is set.
		session = "";
		encryptedId = "";
		encryptedPwd = "";
		moduleData = "";
		encryptedHash = "";
		ModuleInfo.fileName = "";
		ModuleInfo.moduleNo = "";
		ModuleInfo.downloadUrl = "";
	}
}
