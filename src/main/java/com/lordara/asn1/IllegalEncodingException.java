package com.lordara.asn1;

/**
 * This exception signals unsupported or illegal encodings.
 */
public class IllegalEncodingException extends Exception {

    public IllegalEncodingException(String message) {
	super(message);
    }
    public IllegalEncodingException() {
	super();
    }
}
