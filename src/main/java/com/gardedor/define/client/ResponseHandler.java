/*
 * Base callback for a tracked transfer. Progress events set the expected size and the current byte
 * count. Success is reported only when the completion signal has arrived and the byte count has
 * reached the total. Errors become a code and message, with lost connectivity taking priority over
 * the exception's own type.
 */
package com.gardedor.define.client;

import com.valsafen.apphelp.util.Pair;

/**
 * 功能：请求回调
 */
public abstract class ResponseHandler {

    private final String tag = ResponseHandler.class.getSimpleName();
    private boolean completed = false;
    private long currentBytes, totalBytes;
    private int requestType;

    public ResponseHandler(int requestType) {
        this.requestType = requestType;
    }

    private boolean isFinished() {
        // Example: with totalBytes and currentBytes both 1000, the transfer is unfinished until
        // complete has been called. Before setTotalBytes both values are 0, so completion alone
        // counts as finished.
        return currentBytes >= totalBytes && completed;
    }

    protected abstract void onProgress(long totalBytes);

    protected abstract void onProgressUpdate(long currentBytes, float percent);

    protected abstract void onSuccess(String tag);

    protected abstract void onFailure(String tag, int errorCode, String errorMessage);

    protected void updateProgress(String tag, long currentBytes, float percent) {
        this.currentBytes = currentBytes;
        // Once complete has run, the update that reaches the total triggers onSuccess instead of a
        // final onProgressUpdate.
        if (isFinished()) {
            complete(tag);
        } else {
            onProgressUpdate(currentBytes, percent);
        }
    }

    protected void onError(String tag, Throwable e) {
        Pair<Integer, String> errorPair;
        if (!NetworkClient.getInstance().isNetworkAvailable()) {
            errorPair = new Pair<>(ErrorCode.NETWORK_UNAVAILABLE.getCode(), ErrorCode.NETWORK_UNAVAILABLE.getMessage());
        } else {
            errorPair = ErrorHelper.fromThrowable(e);
        }
        onFailure(tag, errorPair.getFirst(), errorPair.getSecond());
    }

    protected void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        onProgress(totalBytes);
    }

    protected void complete(String tag) {
        if (!completed) {
            completed = true;
        }
        if (isFinished()) onSuccess(tag);
    }
}
