/*
 * Checked exception carrying an integer error code alongside the message; constructors without a
 * code use 9999. The constructor taking a Context also shows an alert with the code and message as
 * soon as the exception is built, even if it is never thrown.
 */
package com.zalvara.exafe.common.exception;

import android.content.Context;

import com.zalvara.exafe.common.CommonUtil;

public class ExafeException extends Exception {
    private final int defaultCode = 9999;
    private int errorCode;

    public ExafeException(String errorMessage) {
        super(errorMessage);
        errorCode = defaultCode;
    }
    public ExafeException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        String.valueOf(errorCode);
    }

    public ExafeException(Context pContext,int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        CommonUtil.exafeAlert(pContext,String.valueOf(errorCode),errorMessage);
    }
    public ExafeException(String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
        errorCode = defaultCode;
    }

    public ExafeException(int errorCode, String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
