package com.gardedor.define.client;

import b.ab;
import b.t;

import c.r;

import java.io.IOException;

import rx.e_2;
import rx.schedulers.Schedulers;

/**
 * 功能：包装响应体，读取时把下载进度通知给ProgressSubscriber
 */
public class ProgressResponseBody extends ab {

    private final ab body;
    private final ProgressSubscriber listener;
    private final long contentLength;
    private c.e bufferedSource;
    private Throwable error = null;
    private boolean progressStarted = false;

    public ProgressResponseBody(ab body, ProgressSubscriber listener) {
        this.body = body;
        // The length is captured once, and every percentage is computed against this value.
        this.contentLength = body.b();
        this.listener = listener;
    }

    private r wrapSource(r source) {
        return new c.h(source) {
            // Totals persist across calls because c() always returns the same wrapped source.
            long totalRead = 0;

            @Override
            public long a(c.c_2 sink, long byteCount) throws IOException {
                long bytesRead = 0;
                try {
                    //读取并保存进度值
                    bytesRead = super.a(sink, byteCount);
                } catch (IOException e) {
                    // error is a field, so once a read fails, every later read reports the error
                    // again. The failing read returns 0, not -1.
                    error = e;
                }
                rx.b_2<DownloadResult> observable;
                e_2 scheduler;

                if (error != null) {
                    observable = rx.b_2.a(
                            new rx.b_2.a_2<DownloadResult>() {
                                @Override
                                public void a(rx.h<? super DownloadResult> subscriber) {
                                    subscriber.a(error);
                                }
                            }).a(rx.a.b.a_2.a());//是异常，强制回调主线程
                    scheduler = Schedulers.io();
                } else {
                    //判断根据返回的值是否读取完毕
                    boolean isReadCompleted = bytesRead == -1;
                    // At end of stream (-1) the total does not change, so the last update repeats
                    // the full count.
                    totalRead += (!isReadCompleted) ? bytesRead : 0;
                    observable = rx.b_2.a(
                            new rx.b_2.a_2<DownloadResult>() {
                                @Override
                                public void a(rx.h<? super DownloadResult> subscriber) {
                                    if (!progressStarted) {
                                        //第一次开始请求，需先返回总大小
                                        subscriber.a(new DownloadResult(progressStarted, 0, contentLength, 0.0f));
                                        progressStarted = true;
                                    }
                                    // Percent is a fraction, not 0 to 100: 512 of 2048 bytes gives
                                    // 0.25.
                                    subscriber.a(new DownloadResult(progressStarted, totalRead, contentLength,
                                            (float) totalRead / contentLength));
                                }
                            }).a(rx.a.b.a_2.a());
                    //不是异常，使用同一个线程的runnable
                    scheduler = Schedulers.immediate();
                }

                //告知progress
                observable.b(scheduler).b(listener);
                return bytesRead;
            }
        };
    }

    @Override
    public t a() {
        return body.a();
    }

    @Override
    public long b() {
        return contentLength;
    }

    @Override
    public c.e c() {
        // Created lazily once, so every read passes through the same counting wrapper.
        if (bufferedSource == null) {
            bufferedSource = c.l.a(wrapSource(body.c()));
        }
        return bufferedSource;
    }
}
