package com.lordara.cryptox;

/**
 * Subclasses the JCE exception, so callers that catch javax.crypto.BadPaddingException also catch
 * this one.
 */
public class BadPaddingException extends javax.crypto.BadPaddingException {
        
    public BadPaddingException() {
        super();
    }
    /**
     * Constructs an BadPaddingException with the specified detail
     * message. A detail message is a String that describes this
     * particular exception.
     *
     * @param msg the detail message.
     */
    public BadPaddingException(String msg) {
        super(msg);
    }
}
