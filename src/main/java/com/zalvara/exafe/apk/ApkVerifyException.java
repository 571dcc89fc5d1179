package com.zalvara.exafe.apk;

/**
 * Thrown when the APK file fails to be read or its signature
 * verification fails.
 */
public final class ApkVerifyException extends Exception {
	
	/** information about a particular verification error  */
	@SuppressWarnings("unused")
	private VerifyErrorType errorType;

	/**
	 * Creates a new {@link ApkVerifyException} with the given
	 * message set.
	 *
	 * @param message : Message for this Exception object.
	 */
	private ApkVerifyException(String message) {
		super(message);
	}

	/**
	 * Creates a new {@link ApkVerifyException} with the given
	 * message set, and the Throwable object that caused it.
	 *
	 * @param message : Message for this Exception object.
	 * @param e : Cause of this Exception.
	 */
	private ApkVerifyException(String message, Throwable e) {
		super(message, e);
	}
	
	/**
	 * Creates a new ApkVerifyException whose message is the error type's
	 * message followed by the given detail in parentheses.
	 * 
	 * @param error : application's verifying errors
	 * @param message : error messages
	 * @param e : cause of this Exception, may be null. 
	 */
	protected static ApkVerifyException create(VerifyErrorType error, String message, Throwable e) {
		 ApkVerifyException exception = null;
		 
		 StringBuilder sb = new StringBuilder();
		 sb.append(VerifyErrorType.getMessage(error)).append(" ");
		 sb.append("(").append(message).append(")");
		 
		 if(e == null) {
			 exception = new ApkVerifyException(sb.toString());
		 } else {
			 exception = new ApkVerifyException(sb.toString(), e);
		 }
		 exception.errorType = error;
		 
		 return exception;
	}
}
