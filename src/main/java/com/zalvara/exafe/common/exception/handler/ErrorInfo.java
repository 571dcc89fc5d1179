/*
 * Holds an error code and its message text, both set only in the constructor, as built by
 * ErrorHandler.getErrorInfo.
 */
package com.zalvara.exafe.common.exception.handler;

public class ErrorInfo {
    private int errorCode;
    private String errorMessage;
    
    public ErrorInfo(int errCode, String errMessage) {
        this.errorCode = errCode;
        this.errorMessage = errMessage;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }

}
