/*
 * Wraps Retrofit and OkHttp behind a process-wide singleton that init creates once and getInstance
 * returns afterwards (null before init). The instance holds the Context only weakly, so every
 * service builder and the network check throw IllegalStateException once it has been collected.
 * Form posts, multipart uploads and file downloads go through lazily built ApiService objects
 * cached in fields; most entry points return cold RxJava 1 observables that do nothing until
 * subscribed. It also offers a network-availability gate, a sleep observable, a TLS context
 * factory and a SQLite lookup of the newest LASTUPDATE value in a table.
 */
package com.gardedor.define.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import com.valsafen.apphelp.data.db.sqlite.DbSession;
import com.valsafen.apphelp.data.db.sqlite.QueryResult;
import com.valsafen.apphelp.data.db.sqlite.ResultMapper;
import com.valsafen.apphelp.data.db.sqlite.TransactionExecutor;
import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.constant.Constants;
import com.gardedor.define.constant.EnvConfig;
import com.gardedor.define.net.URL;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import rx.schedulers.Schedulers;

public final class NetworkClient {


    private static final String TAG = NetworkClient.class.getSimpleName();
    /**
     * Set only by init and never cleared, so later init calls keep the first context.
     */
    private static NetworkClient instance;
    /**
     * A weak reference avoids keeping the Context alive; callers must re-check it for null before
     * use.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Seconds; applied by getService and getPartnerService, not by the download client.
     */
    private final int connectTimeout = 5;
    private final int readTimeout = 30;
    /**
     * Cached lazily under the instance lock; the default service reuses this same object.
     */
    private ApiService service;
    private ApiService partnerService;
    private ApiService defaultService;

    private NetworkClient(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * A new client and Retrofit instance are built on every call, because the interceptor is bound
     * to this one subscriber. No converter factory is added, so fetchRaw must return a raw
     * ResponseBody.
     */
    private ApiService createDownloadService(final ProgressSubscriber subscriber) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException(TAG + " should be init first!");
        }

        retrofit2.Retrofit.Builder retrofitBuilder = new retrofit2.Retrofit.Builder().addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create()).baseUrl(Constants.host);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Wraps the response body so the download progress is reported to the subscriber
        clientBuilder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                final Response response = chain.proceed(chain.request());
                // Replacing the body means progress is counted as the caller reads the stream,
                // that is while downloadFile saves it, not when headers arrive.
                return response.newBuilder().body(new ProgressResponseBody(response.body(), subscriber)).build();
            }
        });
        return retrofitBuilder.client(clientBuilder.build()).build().create(ApiService.class);
    }

    public static final synchronized NetworkClient getInstance() {
        return instance;
    }

    /**
     * Both parameters are ignored; the factory comes from createSslContext and is null when that
     * context could not be created.
     */
    private static final SSLSocketFactory createSslSocketFactory(Context context, int[] resId) {
        final SSLContext sslContext = createSslContext();
        return sslContext == null ? null : sslContext.getSocketFactory();
    }


    /**
     * Emits no DownloadResult items: it only completes once the file has been saved and renamed,
     * or errors, so subscribers should treat onCompleted as success.
     */
    private rx.Observable<DownloadResult> downloadFile(final String url, final String dir,
                                             final String fileName, final
                                             ProgressSubscriber subscriber) {
        return createDownloadService(subscriber).fetchRaw(url)
                .flatMap(new rx.functions.Func1<ResponseBody, rx.Observable<DownloadResult>>() {
                    @Override
                    public rx.Observable<DownloadResult> call(final ResponseBody response) {
                        return rx.Observable.create(new rx.Observable.OnSubscribe<DownloadResult>() {
                            @Override
                            public void call(final rx.Subscriber<? super DownloadResult> observer) {
                                // An absent content type is passed as an empty string rather than
                                // null.
                                subscriber.setKey(response.contentType() == null ? "" : response.contentType().toString());
                                // Saved under a temporary name first, renamed once complete
                                Pair<Boolean, String> result = FileUtils.saveToFile(response.byteStream(), dir, fileName + ".ekdownload");
                                // The file only gets its final name after a fully successful save,
                                // so a partial download never sits under fileName; for fileName
                                // "a.apk" the bytes go to "a.apk.ekdownload" first.
                                if (result.first()) {
                                    new File(dir + "/" + fileName + ".ekdownload").renameTo(new File(dir + "/" + fileName));
                                    observer.onCompleted();
                                } else {
                                    // If the save reports no detail message the error carries only
                                    // the error code; otherwise the code value and the returned
                                    // message are both passed on.
                                    observer.onError(TextUtils.isEmpty(result.second()) ? new ApiException("File download succeed but saved failed", ErrorCode.FILE_SAVE_FAILED) : new ApiException("File download succeed but saved failed", ErrorCode.FILE_SAVE_FAILED.getCode(), result.second()));
                                }

                            }
                        });
                    }
                });
    }

    public synchronized static void init(Context context) {

        // A repeated call only logs, so a Context passed to a later init is dropped.
        if (instance != null) {
            Logger.log(TAG, TAG + "had been initialized! Could not need to " +
                    "initialized again!");

            return;
        }
        instance = new NetworkClient(context);
    }

    public static final SSLContext createSslContext() {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // Null key and trust managers make the JSSE provider use its default ones; any failure
            // is logged and null is returned.
            context.init(null, null, new
                    SecureRandom());
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        return context;
    }

    /**
     * Synchronized so that concurrent first callers share one built service instead of racing to
     * create two.
     */
    private synchronized ApiService getService() {
        if (this.service != null) {
            return this.service;
        }
        final Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException(TAG + " should be init first!");
        }
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).connectTimeout(connectTimeout,
                TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
        // The scalars converter lets the API methods return String bodies such as those of
        // postForm.
        this.service = new retrofit2.Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create()).addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .baseUrl(Constants.host)
                .client(client).build()
                .create(ApiService.class);
        return this.service;
    }

    private synchronized ApiService getDefaultService() {
        if (this.defaultService != null) {
            return this.defaultService;
        }
        // The default service is not a separate client: it is the same object getService caches,
        // so both share timeouts and logging.
        this.defaultService = this.getService();
        return this.defaultService;
    }

    private synchronized ApiService getPartnerService() {
        if (this.partnerService != null) {
            return this.partnerService;
        }
        final Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException(TAG + " should be init first!");
        }
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).connectTimeout(connectTimeout,
                TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
        // Same client setup as getService; only the base URL differs, built from the current
        // environment code.
        this.partnerService = new retrofit2.Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create()).addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .baseUrl(URL.partnerHost(EnvConfig.environment.getCode(), "1"))
                .client(client).build()
                .create(ApiService.class);
        return this.partnerService;
    }

    /**
     * 返回给定表名下的最大LASTUPDATE值
     */
    public String queryLastUpdate(final String tableName, final String[] where,
                                  final String[] whereArgs) {
        // Runs inside a transaction through TransactionExecutor and returns whatever
        // doInTransaction yields.
        return new TransactionExecutor<String>() {
            @Override
            protected String doInTransaction(DbSession session) throws Exception {
                return this.queryMaxUpdate(session);
            }

            protected String queryMaxUpdate(DbSession session) throws Exception {
                // 2016-01-01作为极小时间
                final String zonetime = "2016-01-01 00:00:00";
                // A missing table yields the fallback time constant rather than an error.
                if (!session.tableExists(tableName)) {
                    return zonetime;
                }
                // Each where element is appended after one space with no joining keyword, so each
                // must carry its own connector; for where {"AND TYPE = ?"} and whereArgs {"1"} the
                // SQL ends "WHERE LASTUPDATE IS NOT NULL AND TYPE = ?".
                StringBuilder stringBuilder = new StringBuilder("SELECT MAX(LASTUPDATE) AS max FROM " + tableName + " WHERE LASTUPDATE IS NOT NULL");
                if (where != null && where.length > 0) {
                    String wd = null;
                    for (int i = 0, l = where.length; i < l; i++) {
                        wd = where[i];
                        stringBuilder.append(' ').append(wd);
                    }
                }
                try{
                    return session.query(stringBuilder.toString(), whereArgs, new ResultMapper<String>() {

                        @Override
                        public String mapRow(QueryResult res) {
                            // An empty cursor, or a MAX that is null or empty because no row
                            // matched, falls back to the time constant.
                            String updateField = zonetime;
                            if (res != null && res.getCount() > 0) {
                                // Read the results
                                res.moveToFirst();
                                updateField = res.getString(res.getColumnIndex("max"));
                                if (TextUtils.isEmpty(updateField)) {
                                    updateField = zonetime;
                                }
                            }
                            return updateField;
                        }
                    });
                }catch (Exception e){
                    Logger.logError(TAG, e);
                }
                // Reached only when the query threw, because a successful query returns from
                // inside the try.
                return zonetime;
            }
        }.execute();
    }

    /**
     * The sleep blocks whichever thread subscribes, so callers pick the thread with subscribeOn;
     * after the sleep the millis value is emitted once and the stream completes.
     */
    public rx.Observable<Integer> delay(final int millis) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(rx.Subscriber<? super Integer> observer) {
                try {
                    Thread.sleep(millis);
                    observer.onNext(millis);
                    observer.onCompleted();
                } catch (InterruptedException e) {
                    Logger.logError(TAG, e);
                    observer.onError(e);
                }
            }
        });
    }

    /**
     * 检查网络连接是否可用
     *
     * @param data:传入与其它流融合的数据
     */
    public <D> rx.Observable<Pair<Boolean, D>> checkNetwork(final D data) {
        // On success the caller's data is passed through unchanged with true. The stream never
        // emits false: no network gives an ApiException with NETWORK_UNAVAILABLE, and a collected
        // Context reaches onError through the catch.
        return rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Boolean, D>>() {
            @Override
            public void call(rx.Subscriber<? super Pair<Boolean, D>> observer) {
                try {
                    if (isNetworkAvailable()) {
                        observer.onNext(new Pair<>(true, data));
                        observer.onCompleted();
                    } else {
                        observer.onError(new ApiException("Net work unavailable", ErrorCode
                                .NETWORK_UNAVAILABLE));
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    observer.onError(e);
                }
            }
        });
    }

    public rx.Observable<String> postForm(String url, Map<String, String> form) {
        // Nulls are replaced before the call, so a form such as {"a": null} is sent as a = "".
        return this.getService().postForm(url, withoutNulls(form));
    }

    /**
     * A copy of the form with null values sent as empty strings (Retrofit refuses null values).
     */
    private static Map<String, String> withoutNulls(Map<String, String> form) {
        if (form == null) {
            return null;
        }
        // LinkedHashMap keeps the caller's iteration order for the form fields.
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return copy;
    }

    public rx.Observable<String> upload(final String url, final Map<String, String> form, final List<? extends FileUploadPart> fileParts, final List<? extends FileUploadPart> byteArrays) {

        // Zips two single-item sources, the text fields and the file parts, into one Pair and then
        // posts it. If either source errors, the request is never made.
        return rx.Observable.zip(rx.Observable.create(new rx.Observable.OnSubscribe<Map<String, RequestBody>>() {
            @Override
            public void call(rx.Subscriber<? super Map<String, RequestBody>> observer) {
                try {
                    Map<String, RequestBody> formField = new HashMap<>();
                    if (form != null && form.size() > 0) {
                        for (String key : form.keySet()) {
                            // Each field becomes its own text/plain part; a null value is sent as
                            // an empty string, the same rule withoutNulls uses.
                            formField.put(key, RequestBody.create(MediaType.parse("text/plain"), form.get(key) == null ? "" : form.get(key)));
                        }
                    }
                    observer.onNext(formField);
                    observer.onCompleted();
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    observer.onError(e);
                }
            }
        }), rx.Observable
                .create(new rx.Observable.OnSubscribe<List<MultipartBody.Part>>() {

                    @Override
                    public void call(rx.Subscriber<? super List<MultipartBody.Part>> observer) {
                        List<MultipartBody.Part> parts = new ArrayList<>();
                        try {
                            if (fileParts != null && fileParts.size() > 0) {
                                // The lists are declared with wildcard types, so each element's
                                // third value is assumed to be a File here and a byte[] in the
                                // next loop; a mismatch throws inside the try and reaches onError.
                                for (FileUploadPart<String, String, File> filePart : fileParts) {
                                    parts.add(MultipartBody.Part.createFormData(filePart.first(), filePart
                                            .second(), RequestBody
                                            .create(MultipartBody.FORM, filePart.third())));
                                }
                            }
                            if (byteArrays != null && byteArrays.size() > 0) {
                                for (FileUploadPart<String, String, byte[]> byteArrayPart : byteArrays) {
                                    parts.add(MultipartBody.Part.createFormData(byteArrayPart.first(), byteArrayPart.second(), RequestBody
                                            .create(MultipartBody.FORM, byteArrayPart.third())));
                                }
                            }
                            observer.onNext(parts);
                            observer.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                            observer.onError(e);
                        }
                    }
                }), new rx.functions.Func2<Map<String, RequestBody>, List<MultipartBody.Part>,
                Pair<Map<String, RequestBody>, List<MultipartBody.Part>>>() {


            @Override
            public Pair<Map<String, RequestBody>, List<MultipartBody.Part>> call
                    (Map<String, RequestBody> stringRequestBodyMap, List<MultipartBody.Part> fileParts) {
                return new Pair<>(stringRequestBodyMap, fileParts);
            }
        }).flatMap(new rx.functions.Func1<Pair<Map<String, RequestBody>, List<MultipartBody.Part>>, rx.Observable<String>>() {
            @Override
            public rx.Observable<String> call(Pair<Map<String, RequestBody>,
                    List<MultipartBody.Part>> stringRequestBodyMapListPair) {
                // getDefaultService is resolved only when the pair arrives, so the service is
                // built lazily on the subscribing thread.
                return getDefaultService().postMultipart(url, stringRequestBodyMapListPair
                        .first(), stringRequestBodyMapListPair.second());
            }
        });
    }

    /**
     * The network check runs first and errors out before any request when offline. Work runs on
     * the IO scheduler and results are delivered on the Android main thread to a
     * ProgressSubscriber wrapping caller. The returned Subscription lets the caller cancel the
     * download.
     */
    public rx.Subscription download(final String url, final String dir, final String fileName, ResponseHandler caller) {
        final ProgressSubscriber subscriber = new ProgressSubscriber(caller);
        return checkNetworkObservable().flatMap(new rx.functions.Func1<Boolean, rx.Observable<DownloadResult>>() {

            @Override
            public rx.Observable<DownloadResult> call(Boolean available) {
                // Goes through the singleton rather than this, which assumes this object is the
                // one init created.
                return NetworkClient.getInstance().downloadFile(url, dir, fileName, subscriber);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public rx.Observable<String> postToPartner(String url, Map<String, String> form) {
        // Same null handling as postForm, but sent to the partner base URL.
        return this.getPartnerService().postForm(url, withoutNulls(form));
    }

    public boolean isNetworkAvailable() {
        final Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException(TAG + " should be init first!");
        }
        boolean result = false;
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            final NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Returns true only when active network info exists, reports itself connected and has
            // state CONNECTED; a missing ConnectivityManager gives false.
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Like checkNetwork without the pass-through data: it emits true once and completes, or
     * errors; it never emits false.
     */
    public rx.Observable<Boolean> checkNetworkObservable() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> observer) {
                try {
                    if (isNetworkAvailable()) {
                        observer.onNext(true);
                        observer.onCompleted();
                    } else {
                        observer.onError(new ApiException("Net work unavailable", ErrorCode
                                .NETWORK_UNAVAILABLE));
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    observer.onError(e);
                }
            }
        });
    }

}
