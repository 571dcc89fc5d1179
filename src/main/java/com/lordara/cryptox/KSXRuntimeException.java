package com.lordara.cryptox;

/** Thrown when the toolkit cannot be used, e.g. its self tests have not passed. */
public class KSXRuntimeException extends RuntimeException {
    public KSXRuntimeException(String msg) {
        super(msg);
    }

    public KSXRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
