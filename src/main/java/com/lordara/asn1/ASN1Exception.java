package com.lordara.asn1;

/**
 * Signals an error while encoding or decoding ASN.1 values.
 * Unchecked: the encoders throw it from methods that declare nothing.
 */
public class ASN1Exception extends RuntimeException {

    public ASN1Exception(String message) {
        super(message);
    }

    public ASN1Exception(Throwable cause) {
        super(cause);
    }

    public ASN1Exception(Throwable cause, String message) {
        super(message, cause);
    }
}
