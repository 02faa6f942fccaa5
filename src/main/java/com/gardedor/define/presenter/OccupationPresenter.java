/*
 * Loads the occupation tree by combining a JSON cache in the app's files directory with a network
 * request for updates. The cache is read and parsed first, and its newest update time becomes the
 * request's time parameter. The network response is then parsed, and when it carries a non-empty
 * list its data field overwrites the cache file. zip pairs the network result with the cached list
 * so an empty network list is replaced by the cached one. ApiSubscriber reports the outcome to the
 * listener on the main thread.
 */
package com.gardedor.define.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.valsafen.apphelp.util.DateUtils;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.bean.OccupationNode;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

/**
 * 职业列表
 */
public final class OccupationPresenter extends BasePresenter<DistrictView> {
    private final String tag = OccupationPresenter.class.getSimpleName();

    public OccupationPresenter(DistrictView view) {
        super(view);
    }

    /**
     * 最后更新时间
     *
     * @param occupations 职业节点树
     * @return 所有节点中最近一次更新时间的毫秒值
     */
    private long latestUpdateTime(List<OccupationNode> occupations) {
        // Walks the tree depth-first and returns the largest lastupdate in milliseconds over every
        // node and its descendants; null dates are skipped and an empty list gives 0. For example,
        // a root at 1000 with a child at 3000 gives 3000.
        long totalTime = 0;

        for (OccupationNode occupation : occupations) {
            long childTime = 0;
            if (null != occupation.getDownLevelOccupations() && occupation.getDownLevelOccupations().size() > 0) {
                childTime = latestUpdateTime(occupation.getDownLevelOccupations());
            }

            if (childTime > totalTime) {
                totalTime = childTime;
            }

            if (null != occupation.getLastupdate()) {
                if (occupation.getLastupdate().getTime() > totalTime) {
                    totalTime = occupation.getLastupdate().getTime();
                }
            }
        }
        return totalTime;
    }

    /**
     * 根据接口协议生成参数Map
     *
     * @param request 请求码
     * @param time    最后更新时间
     * @return Map形式的参数
     */
    private Map<String, String> buildParams(int request, String time) {
        // The request must map to exactly one key in URL.parameterKeys, which receives the time
        // string; null keys or any other count throw IllegalArgumentException, which inside
        // loadOccupations reaches the subscriber as an error.
        String[] keys = URL.parameterKeys(request);
        if (null != keys && keys.length == 1) {
            Map<String, String> params = new HashMap<>();
            params.put(keys[0], time);
            return params;
        }

        throw new IllegalArgumentException("Error param keys of request " + request);
    }

    /**
     * 异步加载职业列表：读取本地缓存，从网络获取更新，网络没有数据时使用缓存
     */
    public void loadOccupations(final Context context) {
        final NetworkClient client = NetworkClient.getInstance();

        // This first stage runs on the IO scheduler set by subscribeOn, reading occupation.json
        // from the app's private files directory.
        Observable.create(new Observable.OnSubscribe<Pair<String, List<OccupationNode>>>() {
            @Override
            public void call(Subscriber<? super Pair<String, List<OccupationNode>>> subscriber) {
                Pair<String, List<OccupationNode>> pair = new Pair<>();
                String content = FileUtils.readFileToString(context.getFilesDir().getAbsolutePath() + "/occupation.json");

                // A missing, empty or unparseable cache leaves this default time in place, and the
                // request is sent with it.
                String time = "2016-01-01 00:00:00";
                List<OccupationNode> occupations = null;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        occupations = com.alibaba.fastjson.JSON.parseArray(content, OccupationNode.class);
                        if (null != occupations && occupations.size() > 0) {
                            time = DateUtils.formatDate(new Date(latestUpdateTime(occupations)), "yyyy-MM-dd HH:mm:ss");
                        }
                    } catch (Exception e) {
                        Logger.logError(tag, e);
                    }
                }

                // The time string goes first and the cached list second; after checkNetwork wraps
                // this pair, later stages read them as getSecond().getFirst() and
                // getSecond().getSecond().
                pair.setFirst(time);
                pair.setSecond(occupations);
                subscriber.onNext(pair);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Pair<String, List<OccupationNode>>, Observable<ApiResponse<List<OccupationNode>>>>() {
            @Override
            public Observable<ApiResponse<List<OccupationNode>>> call(final Pair<String, List<OccupationNode>> result) {
                return client.checkNetwork(result).flatMap(new Func1<Pair<Boolean, Pair<String, List<OccupationNode>>>, Observable<ApiResponse<List<OccupationNode>>>>() {
                    @Override
                    public Observable<ApiResponse<List<OccupationNode>>> call(final Pair<Boolean, Pair<String, List<OccupationNode>>> networkResult) {
                        // The response string is parsed inside a nested Observable, so parse and
                        // JSON errors are passed to onError instead of being thrown.
                        final Observable<ApiResponse<List<OccupationNode>>> network = client.postForm(URL.httpInterface(150), buildParams(150, networkResult.getSecond().getFirst())).flatMap(new Func1<String, Observable<ApiResponse<List<OccupationNode>>>>() {
                            @Override
                            public Observable<ApiResponse<List<OccupationNode>>> call(final String res) {
                                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<OccupationNode>>>() {
                                    @Override
                                    public void call(Subscriber<? super ApiResponse<List<OccupationNode>>> subscriber) {
                                        ByteArrayInputStream bas = null;
                                        try {
                                            ApiResponse<List<OccupationNode>> result = ResponseParser.parseList(res, OccupationNode.class);
                                            // Only code 0 with a non-empty list rewrites
                                            // occupation.json, and only the raw "data" field is
                                            // stored, the array that parseArray reads back on the
                                            // next load.
                                            if (result.getCode() == 0 && null != result.getData() && result.getData().size() > 0) {
                                                JSONObject json = new JSONObject(res);
                                                String data = json.getString("data");
                                                bas = new ByteArrayInputStream(data.getBytes("UTF-8"));
                                                FileUtils.saveToFile(bas, context.getFilesDir().getAbsolutePath(), "occupation.json");
                                            }
                                            // The parsed result is emitted whether or not the
                                            // cache was written, so a non-zero code still reaches
                                            // the zip.
                                            subscriber.onNext(result);
                                            subscriber.onCompleted();
                                        } catch (JSONException e) {
                                            Logger.logError(tag, e);
                                            subscriber.onError(e);
                                        } catch (Exception e) {
                                            Logger.logError(tag, e);
                                            subscriber.onError(e);
                                        } finally {
                                            if (null != bas) {
                                                try {
                                                    bas.close();
                                                } catch (IOException e) {
                                                    // 关闭失败时忽略
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        // Wraps the cached list, which may be null, in an ApiResponse with code
                        // -1; the zip below uses only its data.
                        final Observable<ApiResponse<List<OccupationNode>>> cache = Observable.create(new Observable.OnSubscribe<ApiResponse<List<OccupationNode>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<OccupationNode>>> subscriber) {
                                ApiResponse<List<OccupationNode>> r = new ApiResponse<>(-1, null);
                                r.setData(networkResult.getSecond().getSecond());
                                subscriber.onNext(r);
                                subscriber.onCompleted();
                            }
                        });

                        // 网络结果没有数据时，使用本地缓存的数据
                        return Observable.zip(network, cache, new Func2<ApiResponse<List<OccupationNode>>, ApiResponse<List<OccupationNode>>, ApiResponse<List<OccupationNode>>>() {
                            @Override
                            public ApiResponse<List<OccupationNode>> call(ApiResponse<List<OccupationNode>> latest, ApiResponse<List<OccupationNode>> cached) {
                                // Only the data is replaced: the network result keeps its own code
                                // and info, so a failed response with an empty list is reported
                                // with its own code together with the cached list.
                                if (null == latest.getData() || latest.getData().size() == 0) {
                                    latest.setData(cached.getData());
                                }
                                return latest;
                            }
                        });
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<List<OccupationNode>>(150) {
            @Override
            public void onResult(int request, int code, String info, List<OccupationNode> occupations) {
                if (null != getListener()) {
                    getListener().onItemsLoaded(code, info, occupations);
                }
            }

            @Override
            public void onRequestStart(int request) {
            }

            @Override
            protected void onTokenInvalid() {
            }

            @Override
            public void onRequestEnd(int request) {
            }
        });
    }
}
