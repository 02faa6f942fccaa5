package com.quarinix.app.claim3;

import com.valsafen.apphelp.util.Logger;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.bean.Claim;
import com.gardedor.define.constant.BizEnums.ClaimStatus;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.RequestSubscriber;
import com.quarinix.app.common.TokenManager;

import java.util.ArrayList;
import java.util.Collections;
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
 * Presenter for the claim list. Claims arrive sorted, either as one list or split into in-progress
 * and closed claims.
 */
public final class ClaimListPresenter extends BasePresenter<ClaimListCallbackView> implements ClaimListContract {

    private final String tag = ClaimListPresenter.class.getSimpleName();

    public ClaimListPresenter(ClaimListCallbackView claimListCallbackView) {
        super(claimListCallbackView);
    }

    // Splits claims into in-progress ones and closed ones (finished or rejected)
    private Pair<List<Claim>, List<Claim>>
    splitByCompensateStatus(List<Claim> data) {
        Pair<List<Claim>, List<Claim>> splitPair;
        List<Claim> doing = new ArrayList<Claim>();
        List<Claim> done = new ArrayList<Claim>();
        // Null or empty data gives two empty lists, never null. A claim counts as closed only when
        // its status equals one of the three codes below. Any other status, including an unknown
        // one, counts as in progress.
        if (null != data && data.size() > 0) {
            ClaimStatus compensateFinished
                    = ClaimStatus.COMPENSATE_FINISHED;
            ClaimStatus examineReject
                    = ClaimStatus.EXAMINE_REJECT;
            ClaimStatus compensateReject
                    = ClaimStatus.COMPENSATE_REJECT;

            // Input order is kept in both lists, so the sort done after parsing carries over into
            // each group.
            for (Claim claim : data) {
                if (compensateFinished.getCode() == claim.getStatus() ||
                        examineReject.getCode() == claim.getStatus() ||
                        compensateReject.getCode() == claim.getStatus()) {
                    done.add(claim);
                } else {
                    doing.add(claim);
                }
            }

        }
        splitPair = new Pair<List<Claim>, List<Claim>>(
                doing, done
        );
        return splitPair;
    }

    /**
     * Request 41 takes only the token. Exactly one key is required, or IllegalArgumentException is
     * thrown and reaches the subscriber as an error.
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
    public void loadClaims(int loadType) {
        final NetworkClient networkClient = NetworkClient.getInstance();
        // Nothing runs until one of the branches below subscribes. A loadType other than 0 or 1
        // therefore sends no request.
        Observable rxObservable = networkClient
                .checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean valid) {
                        String tag = "token invalid when start request";
                        if (!TokenManager.isTokenValid()) {
                            throw new ApiException(tag, ErrorCode.TOKEN_DISMISS);
                        }
                        return networkClient.postForm(
                                URL.httpInterface(41),
                                buildParams(41, TokenManager.getToken())
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<Claim>>>>() {
                    @Override
                    public Observable<ApiResponse<List<Claim>>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<Claim>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<Claim>>> subscriber) {
                                try {
                                    ApiResponse<List<Claim>> resp = ResponseParser.parseList(json, Claim.class);
                                    // Uses Claim's natural order. A list of 0 or 1 items is left
                                    // as it is.
                                    if (null != resp.getData() && resp.getData().size() > 1) {
                                        Collections.sort(resp.getData());
                                    }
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
                });

        // 0: plain list, 1: split into in-progress and closed claims
        if (0 == loadType) {
            rxObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber<List<Claim>>(41) {
                        @Override
                        public void onResult(int requestCode, int code, String msg, List<Claim> re) {
                            if (null != getListener()) {
                                getListener().onClaimsLoaded(code, msg, re);
                            }
                        }
                    });
        } else if (1 == loadType) {
            rxObservable
                    .map(new Func1<ApiResponse<List<Claim>>, ApiResponse<Pair<List<Claim>, List<Claim>>>>() {
                        @Override
                        public ApiResponse<Pair<List<Claim>, List<Claim>>> call(ApiResponse<List<Claim>> listM) {
                            ApiResponse<Pair<List<Claim>, List<Claim>>> doAndDone;
                            // Only the code and message are copied, and the data becomes the split
                            // pair. This map sits upstream of subscribeOn, so the split also runs
                            // on the io thread.
                            doAndDone = new ApiResponse<Pair<List<Claim>, List<Claim>>>(listM.getCode(), listM.getMessage());
                            doAndDone.setData(splitByCompensateStatus(listM.getData()));
                            return doAndDone;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber<Pair<List<Claim>, List<Claim>>>(41) {
                        @Override
                        public void onResult(int requestCode, int code, String msg, Pair<List<Claim>, List<Claim>> re) {
                            // If re is null, both lists are passed as null. This differs from the
                            // two empty lists the split gives for null data.
                            if (null != getListener()) {
                                getListener().onClaimsGrouped(
                                        code,
                                        msg,
                                        null == re ? null : re.getFirst(),
                                        null == re ? null : re.getSecond());
                            }
                        }
                    });
        }
    }

}
