package com.zalvara.exafe.apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Verifies that all entries of the APK are signed with the same certificate
 * and computes the SHA1 hash of that certificate.
 */
@SuppressWarnings("rawtypes") 
public final class ApkSignatureVerifier {
	
	private static ArrayList cachedEntries = null;
	
	private static PackageManager packageManager = null;

	/** base directory on external storage, trailing slash is included */
	private static final String externalStorageDir = Environment.getExternalStorageDirectory() + "/exafemanager/";
	/** Use this field to get backup's directory. it trailing slash is included */
	public static final String backupDir = externalStorageDir + "AppBackup/";
	
	/**
	 * Compute SHA1 check-sum of the Signature
	 * @param context : application context
	 * @return String : encoded sha-1 check-sum of the signing certificate
	 * @throws ApkVerifyException can't read apk file
	 * @throws IOException apk file not found 
	 */
	public static String computeSignature(Context context) 
		throws ApkVerifyException, IOException {
		
		String signature = "";
		JarFile jar = null;
		
		try {
			// jar file object of apk
			jar = new JarFile(ApkParser.getApkFile());
			
			// pick up an JarEntry, ex. "AndroidManifest.xml"
			JarEntry archiveFastScan = jar.getJarEntry("AndroidManifest.xml");
			if(archiveFastScan == null) {
				throw ApkVerifyException.create(
						VerifyErrorType.WrongAPKFormat, 
						context.getPackageName(), 
						null);
			}
			
			Certificate[] certifacates = readEntryCertificates(jar, archiveFastScan);
			
			if(certifacates == null || certifacates.length == 0) {
				throw ApkVerifyException.create(
						VerifyErrorType.WrongCert, 
						archiveFastScan.getName(), 
						null);
			}
			
			Certificate cert = certifacates[0];
			
			// verify all entry certs if "practical" match the foremost one.
			verifyEntryCertificates(jar, cert);
			
			signature = hashCertificate(cert);
		}
		catch (IOException e) {
			throw ApkVerifyException.create(
					VerifyErrorType.ReadFail, 
					context.getPackageName(), 
					e);
		} catch (CertificateEncodingException e) {
			LogManager.printStackTrace(e);
		}
		finally{
			if(jar != null) {
				jar.close();
			}
		}
		return signature;
	}
	
	/**
	 * Hash certificate
	 * @param cert : Certificate specified which to hash
	 * @return String : encoded sha-1 check-sum, empty if SHA1 is unavailable
	 * @throws CertificateEncodingException 
	 */
	private static String hashCertificate(Certificate cert) throws CertificateEncodingException {
		String signature = "";
		
		byte[] data = cert.getEncoded();
		// Calculate SHA1-check
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(data);
			byte[] digest = md.digest();
			
			signature = CipherHelper.encodeBase64(digest);
		} catch (NoSuchAlgorithmException e) {
			LogManager.printStackTrace(e);
		}
		
		return signature;
	}
	
	/**
	 * Verifies app certificate, that neer entry files are all signed 
	 * with the same ones.
	 * 
	 * @param jar : jar object
	 * @param cert : certificate used for verification
	 * @throws ApkVerifyException
	 */
	private static void verifyEntryCertificates(JarFile jar, Certificate cert) 
		throws ApkVerifyException {
		JarEntry entry;
		Enumeration<JarEntry> enumeration = jar.entries();

		while (enumeration.hasMoreElements()) {
			entry = enumeration.nextElement();
			
			// ignore entries that don't need to be verified
			if(entry.isDirectory() || 
					entry.getName().startsWith("META-INF/") || 
					entry.getName().contains(".DS_Store"))
			{
				continue;
			}
			
			Certificate[] certs = readEntryCertificates(jar, entry);
			
			if(certs == null || certs.length == 0) {
				throw ApkVerifyException.create(
						VerifyErrorType.WrongCert, 
						entry.getName(), 
						null);
			}
			
			Certificate comparableCert = certs[0];
			if(comparableCert != null) {
				// compare certificate 
				if(!cert.equals(comparableCert)) {
					try {
						jar.close();
					} catch (IOException e) {
						LogManager.printStackTrace(e);
					}
					throw ApkVerifyException.create(
							VerifyErrorType.ForgeryAPK, 
							entry.getName(), 
							null);
				}
			}
			else {
				try {
					jar.close();
				} catch (IOException e) {
					LogManager.printStackTrace(e);
				}
				throw ApkVerifyException.create(
						VerifyErrorType.ForgeryAPK, 
						entry.getName(), 
						null);
			}
		}
	}

	/**
	 * Read Certificate from given JarEntry
	 * 
	 * @param jar : JarFile object
	 * @param entry : JarEntry object
	 * @return Certificate[] array : certificates extracted
	 * 		   null : if null parameter or extract exception occurs
	 * @throws ApkVerifyException
	 */
	private static Certificate[] readEntryCertificates(JarFile jar, JarEntry entry) 
		throws ApkVerifyException {
		if ((entry == null) || (jar == null)) {
			return null;
		}
		try {
			byte[] buffer = new byte[1024];
			InputStream is = jar.getInputStream(entry);
			while (true) {
				try {
					if (is.read(buffer, 0, buffer.length) == -1)
						break; // read all
				} catch (SecurityException e) {
					// security error
					throw ApkVerifyException.create(
							VerifyErrorType.ForgeryAPK, 
							entry.getName(), 
							e);
				}
			}
			is.close();
			return entry.getCertificates();
		} catch (IOException e) {
			System.err.println("Exception reading " + entry.getName() + " in "+ jar.getName() + " " + e);
		}
		return null;
	}
	
}
