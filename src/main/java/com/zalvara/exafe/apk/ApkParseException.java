package com.zalvara.exafe.apk;

/**
 * Exception thrown when the APK file cannot be opened for parsing. 
 */
@SuppressWarnings("serial")
public final class ApkParseException extends RuntimeException {
	
	public ApkParseException(String message, Throwable cause) {
        super(message, cause);
    }

}
