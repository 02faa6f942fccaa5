package com.quarinix.app.claim3;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.ClaimType;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.RequestSubscriber;
import com.quarinix.app.common.TokenManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter that loads the list of claim types with request 36, which sends only the token.
 */
public final class ClaimTypePresenter extends BasePresenter<TopicListCallback> implements ClaimTypeContract {

    private final String tag = ClaimTypePresenter.class.getSimpleName();

    public ClaimTypePresenter(TopicListCallback listener) {
        super(listener);
    }

    /**
     * Exactly one key is required. Any other count throws IllegalArgumentException, which reaches
     * the subscriber as an error because this runs inside flatMap.
     */
    private Map<String, String> buildParams(int requestCode, String token) {
        String[] paramKeys = URL.parameterKeys(requestCode);
        if (null == paramKeys || paramKeys.length != 1) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(paramKeys[0], token);
        return paramMap;
    }

    @Override
    public void loadClaimTypes() {
        final NetworkClient networkClient = NetworkClient.getInstance();
        networkClient
                .checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean valid) {
                        String tag = "token invalid when start a request";
                        // Fails with TOKEN_DISMISS before any network call, and the token is read
                        // only after this check.
                        if (!TokenManager.isTokenValid()) {
                            throw new ApiException(tag, ErrorCode.TOKEN_DISMISS);
                        }
                        return networkClient.postForm(
                                URL.httpInterface(36),
                                buildParams(36, TokenManager.getToken())
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<ClaimType>>>>() {
                    @Override
                    public Observable<ApiResponse<List<ClaimType>>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<ClaimType>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<ClaimType>>> subscriber) {
                                try {
                                    // Any parse failure is logged under the class tag and sent to
                                    // onError. onCompleted follows only a successful parse.
                                    subscriber.onNext(ResponseParser.parseList(json, ClaimType.class));
                                    subscriber.onCompleted();
                                } catch (JSONException e) {
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                } catch (Exception e) {
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestSubscriber<List<ClaimType>>(36) {
                    @Override
                    public void onResult(int requestCode, int code, String msg, List<ClaimType> re) {
                        // With a null listener the result is dropped.
                        if (null != getListener()) {
                            getListener().onClaimTypesLoaded(code, msg, re);
                        }
                    }
                })
        ;
    }

}
