package com.quarinix.app.claim3;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.Claim;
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
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter that loads one claim by id with request 40 and passes it to the listener on the main
 * thread.
 */
public final class ClaimDetailPresenter extends BasePresenter<ProductCallback> implements ClaimDetailContract {

    private final String tag = ClaimDetailPresenter.class.getSimpleName();

    public ClaimDetailPresenter(ProductCallback productCallback) {
        super(productCallback);
    }

    /**
     * Request 40 takes the token, then the claim id. Exactly two keys are required, or
     * IllegalArgumentException is thrown and reaches the subscriber as an error. claimId is sent
     * as a decimal string, so 17 becomes "17".
     */
    private Map<String, String> buildParams(int requestCode, String token, int claimId) {
        String[] paramKeys = URL.parameterKeys(requestCode);
        if (null == paramKeys || paramKeys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(paramKeys[0], token);
        paramMap.put(paramKeys[1], claimId + "");
        return paramMap;
    }

    @Override
    public void loadClaimDetail(final int claimId) {
        final NetworkClient networkClient = NetworkClient.getInstance();
        networkClient
                .checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean valid) {
                        String tag = "token invalid when start a request";
                        // Fails with TOKEN_DISMISS before any network call. The token is read only
                        // after this check passes.
                        if (!TokenManager.isTokenValid()) {
                            throw new ApiException(tag, ErrorCode.TOKEN_DISMISS);
                        }
                        return networkClient.postForm(
                                URL.httpInterface(40),
                                buildParams(40, TokenManager.getToken(), claimId)
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Claim>>>() {
                    @Override
                    public Observable<ApiResponse<Claim>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Claim>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Claim>> subscriber) {
                                try {
                                    // Any parse failure is logged under the class tag and sent to
                                    // onError. onCompleted follows only a successful parse.
                                    ApiResponse<Claim> resp = ResponseParser.parseWithData(json, Claim.class);
                                    subscriber.onNext(resp);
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
                .subscribe(new RequestSubscriber<Claim>(40) {
                    @Override
                    public void onRequestFinished(int requestCode) {
                        // The super call comes first, so RequestSubscriber's finish handling runs
                        // before the listener's.
                        super.onRequestFinished(requestCode);
                        if (null != getListener()) {
                            getListener().onRequestFinished(requestCode);
                        }
                    }

                    @Override
                    public void onResult(int requestCode, int code, String msg, Claim re) {
                        // With a null listener the loaded claim is dropped.
                        if (null != getListener()) {
                            getListener().onClaimDetailLoaded(code, msg, re);
                        }
                    }
                })
        ;
    }

}
