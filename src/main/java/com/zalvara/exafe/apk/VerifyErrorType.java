package com.zalvara.exafe.apk;

/**
 * APK Verifying common errors
 */
public enum VerifyErrorType {

	/** no entry called AndroidManifest.xml from APK file  */
	WrongAPKFormat("Wrong APK file format."),
		
    /** APK file could not be read */
	ReadFail("APK file read failed."),
	
	/** signed certificate wrong */
	WrongCert("Wrong certificate. Certificate verified failed."),
 
	/** this package is doubted to be forgery */
	ForgeryAPK("Wrong certificate. This package is suspected with forgery apk.");

	private String message;

	VerifyErrorType(String message) {
		this.message = message;
	}
	
	protected static String getMessage(VerifyErrorType e) {
		return e.message;
	}
		
}
