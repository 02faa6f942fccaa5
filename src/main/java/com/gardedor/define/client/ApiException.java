/*
 * Runtime exception that carries an application error code and a user-facing message alongside the
 * ordinary exception text. ErrorHelper.fromThrowable returns these two values unchanged instead of
 * classifying the exception by type.
 */
package com.gardedor.define.client;

/**
 * 功能：接口异常
 */
public class ApiException extends RuntimeException {
    private int code;
    private String message;

    public ApiException(String msg, int errorCode, String errorMessage) {
        super(msg);
        this.code = errorCode;
        this.message = errorMessage;
    }

    public ApiException(String msg, ErrorCode errorCode) {
        super(msg);
        this.code = errorCode.getCode();
        this.message = errorCode.getMessage();
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
