/*
 * Wraps an OkHttp response body so that every read from it reports download progress to a
 * ProgressSubscriber. source() wraps the original source once. Each read then builds a one-shot
 * Observable that emits DownloadResult values, or an error, and subscribes the listener to it,
 * with delivery moved to the Android main thread. The first report carries only the total size,
 * and later ones carry the running byte count and fraction. A failed read is reported before it is
 * rethrown.
 */
package com.gardedor.define.client;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Source;

import java.io.IOException;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 功能：包装响应体，读取时把下载进度通知给ProgressSubscriber
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressSubscriber listener;
    private final long contentLength;
    private okio.BufferedSource bufferedSource;
    /**
     * Shared across reads, so the size-only report is sent just once, before any byte-count
     * report.
     */
    private boolean progressStarted = false;

    public ProgressResponseBody(ResponseBody body, ProgressSubscriber listener) {
        this.body = body;
        // The length is captured once, at construction; OkHttp gives -1 when it is unknown.
        this.contentLength = body.contentLength();
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new okio.ForwardingSource(source) {
            // Totals persist across calls because source() always returns the same wrapped source.
            long totalRead = 0;

            @Override
            public long read(okio.Buffer sink, long byteCount) throws IOException {
                long bytesRead = 0;
                IOException caught = null;
                try {
                    //读取并保存进度值
                    bytesRead = super.read(sink, byteCount);
                } catch (IOException e) {
                    // A failed read is reported to the listener once and then rethrown to the caller.
                    caught = e;
                }
                final IOException readError = caught;
                rx.Observable<DownloadResult> observable;
                Scheduler scheduler;

                // On failure, the error is emitted on the io scheduler and observed on the main
                // thread. It is then rethrown below, so the reader still sees the exception.
                if (readError != null) {
                    observable = rx.Observable.create(
                            new rx.Observable.OnSubscribe<DownloadResult>() {
                                @Override
                                public void call(rx.Subscriber<? super DownloadResult> subscriber) {
                                    subscriber.onError(readError);
                                }
                            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());//是异常，强制回调主线程
                    scheduler = Schedulers.io();
                } else {
                    //判断根据返回的值是否读取完毕
                    boolean isReadCompleted = bytesRead == -1;
                    // End of stream is signalled by -1, which must not be added to the total.
                    // Example: contentLength 1000 with reads of 400, 600, then -1. The first read
                    // reports size 1000 at 0.0, then 400 at 0.4. The second reports 1000 at 1.0,
                    // and end of stream reports 1000 at 1.0 again.
                    totalRead += (!isReadCompleted) ? bytesRead : 0;
                    observable = rx.Observable.create(
                            new rx.Observable.OnSubscribe<DownloadResult>() {
                                @Override
                                public void call(rx.Subscriber<? super DownloadResult> subscriber) {
                                    if (!progressStarted) {
                                        //第一次开始请求，需先返回总大小
                                        subscriber.onNext(new DownloadResult(progressStarted, 0, contentLength, 0.0f));
                                        progressStarted = true;
                                    }
                                    // With the immediate scheduler, this runs on the reading
                                    // thread right after totalRead is updated, so each result
                                    // records that moment's count; only its delivery is posted to
                                    // the main thread.
                                    subscriber.onNext(new DownloadResult(progressStarted, totalRead, contentLength,
                                            (float) totalRead / contentLength));
                                }
                            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                    //不是异常，使用同一个线程的runnable
                    scheduler = Schedulers.immediate();
                }

                //告知progress
                observable.subscribeOn(scheduler).subscribe(listener);
                if (readError != null) {
                    throw readError;
                }
                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public okio.BufferedSource source() {
        // Wrapping lazily and only once keeps a single running total and a single buffered source
        // for each body.
        if (bufferedSource == null) {
            bufferedSource = okio.Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }
}
