package com.lordara.cryptox;

/**
 * Subclasses the JCE exception, so callers that catch javax.crypto.NoSuchPaddingException also
 * catch this one.
 */
public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {
    public NoSuchPaddingException() {
        super();
    }

    public NoSuchPaddingException(String msg) {
        super(msg);
    }
}
