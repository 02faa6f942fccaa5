/*
 * Uploads every file in the app's crash directory to server interface 52 as one multipart request
 * and, when the server answers code 0, deletes that directory. The chain runs on an io thread: a
 * network-check emission triggers a directory listing, the listed files become parts named file0,
 * file1 and so on, the reply is parsed into an empty ApiResponse, and BaseCallback receives the
 * result on the thread that delivered it. A null or empty listing completes the chain with no
 * upload and no deletion.
 */
package com.quarinix.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.valsafen.apphelp.config.AppConfig;
import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * description:上传崩溃文件
 */

public final class Sv_UploadCrashFile extends IntentService {
    private static final String TAG = "Sv_UploadCrashFile";

    public Sv_UploadCrashFile() {
        super(TAG);
    }

    /**
     * 上传全部崩溃日志文件
     */
    private void uploadCrashFiles() {
        // Final so the inner upload function can capture it.
        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<File[]>>() {
                    @Override
                    public Observable<File[]> call(Boolean connected) {
                        return Observable.create(new Observable.OnSubscribe<File[]>() {
                            @Override
                            public void call(Subscriber<? super File[]> subscriber) {
                                // Nothing is emitted for a null or empty listing, so the later
                                // steps never run and only completion reaches the callback.
                                File[] files = FileUtils.listFiles(AppConfig.storagePath + "/gardedor/app/crash");
                                if (files != null && files.length > 0) {
                                    subscriber.onNext(files);
                                }
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .flatMap(new Func1<File[], Observable<String>>() {
                    @Override
                    public Observable<String> call(File[] files) {
                        List<FileUploadPart<String, String, File>> parts = new ArrayList<>();
                        if (files != null && files.length > 0) {
                            //获取待上传的文件
                            int i = 0;
                            for (File file : files) {
                                // Indexes follow listing order: with a.log and b.log the parts are
                                // file0 carrying a.log and file1 carrying b.log, each sent under
                                // its own file name.
                                FileUploadPart part = new FileUploadPart("file" + i, file.getName(), file);
                                parts.add(part);
                                i++;
                            }
                        }
                        //上传文件
                        return client.upload(URL.httpInterface(52), null, parts, null);
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String response) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
                                try {
                                    // Any exception from parsing is logged and becomes onError for
                                    // BaseCallback.
                                    subscriber.onNext(ResponseParser.parseEmpty(response));
                                    subscriber.onCompleted();
                                } catch (JSONException e) {
                                    Logger.logError(TAG, e);
                                    subscriber.onError(e);
                                } catch (Exception e) {
                                    Logger.logError(TAG, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.immediate())
                .subscribe(new BaseCallback<Void>(52) {
                    @Override
                    public void onResult(int requestType, int code, String message, Void data) {
                        if (code == 0) {
                            //删除已上传的崩溃日志
                            FileUtils.deleteRecursively(AppConfig.storagePath + "/gardedor/app/crash");
                        }
                    }
                });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Returns once the chain is subscribed; the upload itself continues on the io scheduler.
        uploadCrashFiles();
    }
}
