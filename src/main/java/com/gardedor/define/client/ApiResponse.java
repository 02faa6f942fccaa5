/*
 * Generic holder for one parsed server reply: a numeric error code, an optional message and a
 * typed payload. ResponseParser fills it through the no-argument constructor and its setters, and
 * ApiSubscriber reads it back to decide which callback runs.
 */
package com.gardedor.define.client;

/**
 * 功能：接口返回响应体
 */
public class ApiResponse<D> {
    private int errorCode;
    private String message;
    private D data;

    public ApiResponse() {
    }

    public ApiResponse(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ApiResponse(int errorCode, String message, D data) {
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    /**
     * Exposes the errorCode field under the name code.
     */
    public int getCode() {
        return errorCode;
    }

    public void setCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setData(D data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public D getData() {
        return data;
    }
}
