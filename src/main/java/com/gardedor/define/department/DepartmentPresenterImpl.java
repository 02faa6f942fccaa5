/*
 * Loads a hospital's department tree from a JSON file cache and asks the server for departments
 * changed since the newest cached timestamp. The result goes to the attached DepartmentView.
 * fetchDepartments builds one RxJava chain: the cache read yields a timestamp and a list, and the
 * timestamp goes into the form request. A successful non-empty reply overwrites the cache file,
 * and the reply is zipped with the cached list so an empty reply still shows cached data. Work
 * runs on the io scheduler, results arrive on the Android main thread, and failures become an
 * error-coded response carrying whatever the cache file holds.
 */
package com.gardedor.define.department;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Department;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.ErrorHelper;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class DepartmentPresenterImpl extends BasePresenter<DepartmentView> implements DepartmentPresenter {

    private final String TAG = DepartmentPresenterImpl.class.getSimpleName();

    /**
     * Held weakly so a pending request does not keep the Context alive; the cache read and cache
     * write steps check it first, and a cleared reference ends the stream without an item.
     */
    private final WeakReference<Context> contextRef;

    public DepartmentPresenterImpl(Context context, DepartmentView listener) {
        super(listener);
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Walks the tree depth first and returns the largest lastupdate, in epoch milliseconds, over
     * all nodes and their descendants, ignoring null dates; an empty list gives 0. For example, a
     * parent stamped 1000 with a child stamped 3000 yields 3000.
     */
    private long findLatestUpdate(List<Department> list) {
        long maxDate = 0;
        for (Department d : list) {
            long subMaxDate = 0;
            if (d.getDownDepartmentList() != null && d.getDownDepartmentList().size() > 0) {
                subMaxDate = findLatestUpdate(d.getDownDepartmentList());
            }
            if (subMaxDate > maxDate) {
                maxDate = subMaxDate;
            }
            if (d.getLastupdate() != null && d.getLastupdate().getTime() > maxDate) {
                maxDate = d.getLastupdate().getTime();
            }
        }
        return maxDate;
    }

    /**
     * URL.parameterKeys must give exactly two keys for the request id: the first receives the
     * hospital id as text and the second the timestamp string; any other shape throws
     * IllegalArgumentException.
     */
    private Map<String, String> buildParams(int request, int hospitalId, String lastupdate) {
        String[] keys = URL.parameterKeys(request);
        if (keys == null || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + request);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], "" + hospitalId);
        params.put(keys[1], lastupdate);
        return params;
    }

    /**
     * Returns a pair of the timestamp to send and the cached list, which may be null. The
     * timestamp is the newest lastupdate in the file, formatted as yyyy-MM-dd HH:mm:ss, or a fixed
     * default when the file is missing, empty, holds an empty array or fails to parse. Parse
     * errors are logged, not thrown, and the Context is expected to still be reachable.
     */
    private Pair<String, List<Department>> loadCachedDepartments(int hospitalId) {
        String json = FileUtils.readFileToString(contextRef.get().getFilesDir().getAbsolutePath() + "/departmentInHospital_" + hospitalId + ".json");
        String lastupdate = "2016-01-01 00:00:00";
        List<Department> cached = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                cached = JSON.parseArray(json, Department.class);
                if (cached != null && cached.size() > 0) {
                    lastupdate = DateUtils.formatDate(new Date(findLatestUpdate(cached)), "yyyy-MM-dd HH:mm:ss");
                }
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        }
        return new Pair<>(lastupdate, cached);
    }

    /**
     * Starts the asynchronous fetch; the single result, or an error-coded fallback, reaches
     * showDepartments on the main thread.
     */
    public void fetchDepartments(final int hospitalId) {
        final NetworkClient client = NetworkClient.getInstance();
        Observable.create(new Observable.OnSubscribe<Pair<String, List<Department>>>() {
            @Override
            public void call(Subscriber<? super Pair<String, List<Department>>> subscriber) {
                // A cleared Context ends the chain with no item, so no request is sent and nothing
                // reaches the view.
                if (contextRef.get() == null) {
                    subscriber.onCompleted();
                    return;
                }
                subscriber.onNext(loadCachedDepartments(hospitalId));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Pair<String, List<Department>>, Observable<ApiResponse<List<Department>>>>() {
            @Override
            public Observable<ApiResponse<List<Department>>> call(final Pair<String, List<Department>> cache) {
                // checkNetwork hands the cache pair back as the second half of its result, and
                // only that half is read below.
                return client.checkNetwork(cache).flatMap(new Func1<Pair<Boolean, Pair<String, List<Department>>>, Observable<ApiResponse<List<Department>>>>() {
                    @Override
                    public Observable<ApiResponse<List<Department>>> call(final Pair<Boolean, Pair<String, List<Department>>> networkCheck) {
                        // Sends the cached timestamp so the server is asked only for departments
                        // updated after the newest cached one.
                        Observable<ApiResponse<List<Department>>> result = client.postForm(URL.httpInterface(153), buildParams(153, hospitalId, networkCheck.getSecond().getFirst())).flatMap(new Func1<String, Observable<ApiResponse<List<Department>>>>() {
                            @Override
                            public Observable<ApiResponse<List<Department>>> call(final String json) {
                                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Department>>>() {
                                    @Override
                                    public void call(Subscriber<? super ApiResponse<List<Department>>> subscriber) {
                                        ByteArrayInputStream bais = null;
                                        try {
                                            ApiResponse<List<Department>> response = ResponseParser.parseList(json, Department.class);
                                            // Only a code 0 reply with a non-empty list replaces
                                            // the cache; the file stores the reply's data array
                                            // text as received, which loadCachedDepartments later
                                            // parses.
                                            if (response.getCode() == 0 && response.getData() != null && response.getData().size() > 0) {
                                                JSONObject object = new JSONObject(json);
                                                bais = new ByteArrayInputStream(object.getString("data").getBytes("UTF-8"));
                                                // If the Context vanished meanwhile, completing
                                                // without an item leaves zip nothing to pair, so the
                                                // view gets no result.
                                                if (contextRef.get() == null) {
                                                    subscriber.onCompleted();
                                                    return;
                                                }
                                                FileUtils.saveToFile(bais, contextRef.get().getFilesDir().getAbsolutePath(), "departmentInHospital_" + hospitalId + ".json");
                                            }
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        } catch (JSONException e) {
                                            Logger.logError(TAG, e);
                                            subscriber.onError(e);
                                        } catch (Exception e) {
                                            Logger.logError(TAG, e);
                                            subscriber.onError(e);
                                        } finally {
                                            if (bais != null) {
                                                try {
                                                    bais.close();
                                                } catch (IOException e) {}
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        // Wraps the cached list in a response with code -1; the zip uses only its
                        // data.
                        Observable<ApiResponse<List<Department>>> cached = Observable.create(new Observable.OnSubscribe<ApiResponse<List<Department>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<Department>>> subscriber) {
                                ApiResponse<List<Department>> response = new ApiResponse<>(-1, null);
                                response.setData(networkCheck.getSecond().getSecond());
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });
                        // Falls back to the cached list when the server returns no departments
                        return Observable.zip(result, cached, new Func2<ApiResponse<List<Department>>, ApiResponse<List<Department>>, ApiResponse<List<Department>>>() {
                            @Override
                            public ApiResponse<List<Department>> call(ApiResponse<List<Department>> networkResp, ApiResponse<List<Department>> cacheResp) {
                                // A null list and an empty list are treated alike; for example, a
                                // code 0 reply with [] shows the cached departments under the
                                // server's code and message.
                                if (networkResp.getData() == null || networkResp.getData().size() == 0) {
                                    networkResp.setData(cacheResp.getData());
                                }
                                return networkResp;
                            }
                        });
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<Department>>>() {
                    @Override
                    public ApiResponse<List<Department>> call(Throwable throwable) {
                        Pair<Integer, String> pair = ErrorHelper.fromThrowable(throwable);
                        Pair<String, List<Department>> cache = loadCachedDepartments(hospitalId);
                        return new ApiResponse<>(pair.getFirst(), pair.getSecond(), cache == null ? null : cache.getSecond());
                    }
                })
                .subscribe(new ApiSubscriber<List<Department>>(153) {
                    @Override
                    public void onRequestStart(int request) {
                    }

                    @Override
                    public void onResult(int request, int code, String message, List<Department> data) {
                        // getListener can return null, in which case the result is dropped.
                        if (getListener() != null) {
                            getListener().showDepartments(code, message, data);
                        }
                    }

                    @Override
                    public void onRequestEnd(int request) {
                    }

                    @Override
                    protected void onTokenInvalid() {
                    }
                });
    }
}
