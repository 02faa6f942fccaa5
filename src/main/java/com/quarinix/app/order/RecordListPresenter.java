/*
 * Fetches the user's records as request 27 and hands them to a RecordListView sorted by Policy2's
 * natural order. The chain matches the order presenter's: a network check, a token check, a form
 * POST, and parsing into an ApiResponse. It is subscribed on the IO scheduler and delivered on the
 * main thread through BaseCallback.
 */
package com.quarinix.app.order;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.Policy2;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class RecordListPresenter extends BasePresenter<RecordListView> implements RecordListContract {
    private final String tag = RecordListPresenter.class.getSimpleName();

    public RecordListPresenter(RecordListView listener) {
        super(listener);
    }

    /**
     * The request must have exactly one configured key, and the token is the only value sent. Any
     * other key count throws, which surfaces as onError.
     */
    private Map<String, String> buildParams(int api, String token) {
        String[] keys = URL.parameterKeys(api);
        if (keys == null || keys.length != 1) {
            throw new IllegalArgumentException("Error param keys of request " + api);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        return params;
    }

    public void fetchRecords() {
        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean connected) {
                if (UserStore.isLoggedIn()) {
                    String url = URL.httpInterface(27);
                    return client.postForm(url, buildParams(27, UserStore.getToken()));
                } else {
                    // When logged out, ApiException with TOKEN_DISMISS becomes an error for the
                    // callback, and no network call is made.
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<Policy2>>>>() {
            @Override
            public Observable<ApiResponse<List<Policy2>>> call(final String text) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Policy2>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<Policy2>>> subscriber) {
                        try {
                            final ApiResponse<List<Policy2>> response = ResponseParser.parseList(text, Policy2.class);
                            // Collections.sort needs Policy2 to be Comparable and sorts the list
                            // in place inside the response. Null or empty data skips sorting and
                            // still reaches the view, so an empty list arrives as an empty list.
                            if (response.getData() != null && response.getData().size() > 0) {
                                Collections.sort(response.getData());
                            }
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<List<Policy2>>(27) {
                    @Override
                    public void onResult(int api, int state, String msg, List<Policy2> list) {
                        // If no listener is attached, the sorted records are dropped.
                        if (RecordListPresenter.this.getListener() != null) {
                            RecordListPresenter.this.getListener().onRecordsLoaded(state, msg, list);
                        }
                    }
                });
    }
}
