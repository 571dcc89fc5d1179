package com.zalvara.exafe.apk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalvara.exafe.apk.bean.DexData;
import com.zalvara.exafe.common.log.LogManager;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Generates APK's fingerprints
 */
@SuppressWarnings("deprecation")
public final class ApkFingerprint {
		
	private static ApkParser apkParser;
	
	/**
	 * Return total size of DEX files, formatted as a number.
	 * 
	 * @return summed DEX size, null if the DEX files could not be read.
	 */
	private static String dexSizeText() {
		String dexSize = null;
		try {
			int size = 0;
			for(Object dexFile : apkParser.getDexFiles()) {
				size += ((DexData) dexFile).header.fileSize;
			}
			dexSize = NumberFormat.getNumberInstance(Locale.US).format(size);
		} catch (IOException e) {
			LogManager.printStackTrace(e);
		}
		
		return dexSize;
	}
	
    public static String fingerprint(Context context) {
        return computeFingerprint(context);
    }
	
	/**
	 * Compute unique signature
	 * 
	 * @param context : application's context
	 * @return fingerprint check-sum string
	 */
	private static String computeFingerprint(Context context) {
		String fingerPrint = "";
		
		try {
			apkParser = ApkParser.open(
					context.getPackageManager().getPackageInfo(
							context.getPackageName(), 
							0));
			
			// manifest version
			fingerPrint += getManifestVersion();
			
			// dex file size *
			fingerPrint += dexSizeText();
						
			// manifest xml hash
			fingerPrint += getCertificateHash();
			
			// resource hash
			fingerPrint += getResourceHash();
			
			// signing certificate hash
			fingerPrint += getSignatureHash(context);
			
			// SHA1 to output result
			fingerPrint = ApkParser.sha1Hex(fingerPrint);
		}
		catch (PackageManager.NameNotFoundException e) {
			LogManager.printStackTrace(e);
		}
		finally {
			apkParser.close();
		}
		
		return fingerPrint;
	}
	
	/**
	 * APK's signature code
	 * @param context : application's context
	 * @return signing certificate hash, null on failure
	 */
	private static String getSignatureHash(Context context) { 
		String sig = null;
		try {
			sig = ApkSignatureVerifier.computeSignature(context);
		} catch (ApkVerifyException e) {
			LogManager.printStackTrace(e);
		} catch (IOException e) {
			LogManager.printStackTrace(e);
		} catch(Exception exception) {
			LogManager.printStackTrace(exception);
		}
		return sig;
	}
		
	/**
	 * APK's version
	 * @return manifest version, null on failure
	 */
	private static String getManifestVersion() {
		String version = null;
		try {
			version = apkParser.getManifestInfo().version;
		} catch (IOException err) {
			LogManager.printStackTrace(err);
		}
		
		return version;
	}
	
	/**
	 * SHA1 hash of the APK's manifest XML
	 * @return manifest XML hash, null on failure
	 */
	private static String getCertificateHash() {
		String certificateHash = null;
		try {
			// Manifest XML
			certificateHash = ApkParser.sha1Hex(apkParser.getManifestXml());
		} catch (IOException err) {
			LogManager.printStackTrace(err);
		}
		
		return certificateHash;
	}
	
	/**
	 * APK's resource hash code
	 * @return resource hash, null on failure
	 */
	private static String getResourceHash() {
		String resourceHash = null;
		try {
			resourceHash = apkParser.getResourceHash();
		} 
		catch (IOException e) {
			LogManager.printStackTrace(e);
		}
		
		return resourceHash;
	}
	
}
