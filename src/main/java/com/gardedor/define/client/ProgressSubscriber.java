/*
 * Passes progress events from ProgressResponseBody on to a ResponseHandler. A result that is not
 * yet started sets the total size, and started results update the progress. Errors and completion
 * are forwarded with the key given to setKey, which stays null until that call.
 */
package com.gardedor.define.client;

import com.valsafen.apphelp.util.Logger;

/**
 * 功能：自定义下载进度Subscriber
 */
final class ProgressSubscriber extends rx.Subscriber<DownloadResult> {

    private static final String TAG = ProgressSubscriber.class.getSimpleName();
    private final ResponseHandler handler;
    private String key;

    public ProgressSubscriber(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNext(DownloadResult result) {
        if (!result.isStarted()) handler.setTotalBytes(result.getTotalBytes());
        else handler.updateProgress(key, result.getCurrentBytes(), result.getPercent());
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void onError(Throwable e) {
        Logger.logError(TAG, e);
        handler.onError(key, e);
    }

    @Override
    public void onCompleted() {
        handler.complete(key);
    }
}
