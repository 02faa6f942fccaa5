/*
 * Base RxJava subscriber for API calls that brackets each request with onRequestStart and
 * onRequestEnd, passing the requestType given at construction. Both successful replies and
 * failures are funnelled into dispatchResult. Token-related codes are caught there and announced
 * on the EventBus under the tag TokenError, so they never reach onResult. Every other code,
 * including codes mapped from errors, goes to the subclass through onResult.
 */
package com.gardedor.define.client;

import com.valsafen.apphelp.event.EventBus;
import com.valsafen.apphelp.event.TaggedPair;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;

/**
 * 功能：请求返回Subscriber
 */
public abstract class ApiSubscriber<D> extends rx.Subscriber<ApiResponse<D>> implements DataListener<D> {

    private final String tag = ApiSubscriber.class.getSimpleName();
    private final int requestType;

    public ApiSubscriber(int requestType) {
        this.requestType = requestType;
    }

    /**
     * 分发结果包
     *
     * @param code    错误码
     * @param message 错误消息
     * @param data    数据
     */
    private void dispatchResult(int code, String message, D data) {
        // Example: code -2 only posts the event. Code 880 or 11000 first calls onTokenInvalid and
        // then posts the event with its last flag true. Code 0 or 500 reaches onResult.
        if (ErrorCode.TOKEN_DISMISS.getCode() == code) {
            EventBus.getInstance().postPair(new TaggedPair("TokenError", true, false));
        } else if (ErrorCode.TOKEN_INVALID.getCode() == code || ErrorCode.TOKEN_INVALID2.getCode() == code) {
            onTokenInvalid();
            EventBus.getInstance().postPair(new TaggedPair("TokenError", true, true));
        } else onResult(requestType, code, message, data);
    }

    /**
     * 分发异常包
     *
     * @param error 错误
     */
    private void dispatchError(ErrorCode error) {
        dispatchResult(error.getCode(), error.getMessage(), null);
    }

    /**
     * 处理异常，提供错误码和错误消息
     *
     * @param e 异常
     */
    private void handleThrowable(Throwable e) {
        Pair<Integer, String> errorPair = ErrorHelper.fromThrowable(e);
        // Throwables are mapped to codes before dispatch, so an HttpException with status 880 also
        // takes the token-invalid path.
        dispatchResult(errorPair.getFirst(), errorPair.getSecond(), null);
    }

    @Override
    public void onNext(ApiResponse<D> response) {
        // A null reply is treated as a parse failure: code -4, with null data.
        if (response == null) dispatchError(ErrorCode.DATA_PARSE_FAILED);
        else dispatchResult(response.getCode(), response.getMessage(), response.getData());
    }

    @Override
    public void onError(Throwable e) {
        Logger.logWithError(tag, "onError...", e);
        handleThrowable(e);
        // onRequestEnd follows the error dispatch, so listeners see the failure before the end
        // signal. On the success path, onCompleted sends the end signal instead.
        onRequestEnd(requestType);
    }

    protected abstract void onTokenInvalid();

    @Override
    public void onStart() {
        onRequestStart(requestType);
    }

    @Override
    public void onCompleted() {
        onRequestEnd(requestType);
    }

}
