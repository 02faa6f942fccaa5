/*
 * Converts either an ErrorCode or a Throwable into a (code, message) pair. Throwables are
 * classified by type in a fixed order. Every branch ends in an ErrorCode except ApiException,
 * whose own code and message pass straight through.
 */
package com.gardedor.define.client;

import com.valsafen.apphelp.util.Pair;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * 功能：把错误枚举或异常转换成错误码和错误消息
 */
public final class ErrorHelper {

    /**
     * 枚举类型错误
     */
    public static Pair<Integer, String> fromErrorCode(ErrorCode errorCode) {
        return new Pair<>(errorCode.getCode(), errorCode.getMessage());
    }

    /**
     * 异常类型的错误
     */
    public static Pair<Integer, String> fromThrowable(Throwable e) {
        ErrorCode code;
        if (e != null) {
            if (e instanceof ApiException) {
                ApiException error = (ApiException) e;
                return new Pair<>(error.getErrorCode(), error.getErrorMessage());
            }
            // Order matters here: SocketTimeoutException is an IOException, so it must be tested
            // first to yield TIMEOUT rather than SERVER_NOT_FOUND.
            if (e instanceof SocketTimeoutException) { //物理连接失败
                code = ErrorCode.TIMEOUT;
            } else if (e instanceof IOException) {
                code = ErrorCode.SERVER_NOT_FOUND;//物理连接失败
            } else if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                // A 405 status is reported as METHOD_NOT_ALLOW, whose code is 403, and a status
                // equal to 880 becomes TOKEN_INVALID. Any other status, such as 401, becomes
                // NETWORK_ERROR.
                int httpCode = ((retrofit2.adapter.rxjava.HttpException) e).code(); //请求连接失败
                if (404 == httpCode) code = ErrorCode.SERVER_NOT_FOUND;
                else if (405 == httpCode) code = ErrorCode.METHOD_NOT_ALLOW;
                else if (500 == httpCode) code = ErrorCode.SERVER_ERROR;
                else if (ErrorCode.TOKEN_INVALID.getCode() == httpCode) code = ErrorCode.TOKEN_INVALID;
                else code = ErrorCode.NETWORK_ERROR;
            } else if (e instanceof JSONException || e instanceof com.alibaba.fastjson.JSONException) {
                //数据解析异常
                code = ErrorCode.DATA_PARSE_FAILED;
            } else code = ErrorCode.UNKNOWN;
        } else code = ErrorCode.UNKNOWN;
        // A null throwable also ends up here, as UNKNOWN with code 1.
        return fromErrorCode(code);
    }

}
