package com.lordara.cryptox;

/**
 * Subclasses the JCE exception, so callers that catch javax.crypto.IllegalBlockSizeException also
 * catch this one.
 */
public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {
    
    public IllegalBlockSizeException() {
        super();
    }
    /**
     * Constructs an IllegalBlockSizeException with the specified detail
     * message. A detail message is a String that describes this
     * particular exception.
     *
     * @param msg the detail message.
     */
    public IllegalBlockSizeException(String msg) {
        super(msg);
    }
   
}
