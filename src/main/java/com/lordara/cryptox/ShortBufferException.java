/*
 * Lets this package's code throw a ShortBufferException that callers can still catch as
 * javax.crypto.ShortBufferException.
 */
package com.lordara.cryptox;

public class ShortBufferException extends javax.crypto.ShortBufferException{
    /**
     * Passes the message unchanged to the standard exception.
     */
    public ShortBufferException(String msg){
        super(msg);
    }
    public ShortBufferException(){
        super();
    }
}
