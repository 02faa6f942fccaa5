package com.quarinix.app.claim3;

import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.ImageInfo;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.RequestSubscriber;
import com.quarinix.app.common.TokenManager;

import java.io.File;
import java.util.ArrayList;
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
 * Presenter for claim submission: uploads claim images, and sends the request that takes a policy
 * number and a claim id. Results reach the listener on the main thread.
 */
public final class ClaimSubmitPresenter extends BasePresenter<PolicyListCallback> implements ClaimSubmitContract {

    private final String tag = ClaimSubmitPresenter.class.getSimpleName();

    public ClaimSubmitPresenter(PolicyListCallback listener) {
        super(listener);
    }

    /**
     * Builds the form for request 38. Keys come from URL.parameterKeys by position: token, claim
     * type, policy number. Exactly three keys are required. Any other count throws
     * IllegalArgumentException, which reaches the subscriber as an error because this runs inside
     * flatMap.
     */
    private Map<String, String> buildParams(int requestCode, String token, int claimType, String policyNo) {
        String[] paramKeys = URL.parameterKeys(requestCode);
        if (null == paramKeys || paramKeys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(paramKeys[0], token);
        // Sent as a decimal string, so claimType 2 becomes "2".
        paramMap.put(paramKeys[1], claimType + "");
        paramMap.put(paramKeys[2], policyNo);
        return paramMap;
    }

    /**
     * Same contract as the other overload, for request 39. Here the positions are token, policy
     * number, claim id. The two overloads differ only in argument order, so the order at the call
     * site picks which one runs.
     */
    private Map<String, String> buildParams(int requestCode, String token, String policyNo, int claimId) {
        String[] paramKeys = URL.parameterKeys(requestCode);
        if (null == paramKeys || paramKeys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(paramKeys[0], token);
        paramMap.put(paramKeys[1], policyNo);
        paramMap.put(paramKeys[2], claimId + "");
        return paramMap;
    }

    /**
     * Uploads every image in files together with the claim form. A null list still sends the
     * request, with no file parts.
     */
    @Override
    public void submitWithFiles(final int claimType, final String policyNo,
                                final String remark, final List<ImageInfo> files) {
        final NetworkClient networkClient = NetworkClient.getInstance();
        networkClient
                .checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean valid) {
                        String tag = "token invalid when start a request";
                        // This throw happens inside flatMap, so it becomes onError with
                        // TOKEN_DISMISS and no upload starts. The token is read only after this
                        // check passes.
                        if (!TokenManager.isTokenValid()) {
                            throw new ApiException(tag, ErrorCode.TOKEN_DISMISS);
                        }
                        List<FileUploadPart> fileUploadParts = new ArrayList<FileUploadPart>();
                        if (null != files) {
                            for (ImageInfo imageInfo : files) {
                                // getUrl() is used as a local file path. Each part carries
                                // policyNo and the file's own name.
                                File file = new File(imageInfo.getUrl());
                                fileUploadParts.add(new FileUploadPart(policyNo, file.getName(), file));
                            }
                        }

                        // The code 38 must be the same here, in buildParams and in
                        // RequestSubscriber.
                        return networkClient.upload(
                                URL.httpInterface(38),
                                buildParams(38, TokenManager.getToken(), claimType, policyNo),
                                fileUploadParts,
                                null
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<ImageInfo>>>>() {
                    @Override
                    public Observable<ApiResponse<List<ImageInfo>>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<ImageInfo>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<ImageInfo>>> subscriber) {
                                // Any parse failure is logged under the class tag and passed to
                                // onError. onCompleted follows only a successful parse.
                                try {
                                    subscriber.onNext(ResponseParser.parseList(json, ImageInfo.class));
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
                .subscribe(new RequestSubscriber<List<ImageInfo>>(38) {
                    @Override
                    public void onRequestFinished(int requestCode) {
                        // The super call comes first, so RequestSubscriber's own finish handling
                        // runs before the listener hears of it.
                        super.onRequestFinished(requestCode);
                        if (null != getListener()) {
                            getListener().onRequestFinished(requestCode);
                        }
                    }

                    @Override
                    public void onResult(int requestCode, int code, String msg, List<ImageInfo> re) {
                        // policyNo is taken from the call, not from the response. With a null
                        // listener the result is dropped.
                        if (null != getListener()) {
                            getListener().onFilesSubmitted(code, msg, policyNo, re);
                        }
                    }
                })
        ;
    }

    /**
     * Posts request 39 with the policy number and claim id. The token check and error path are the
     * same as in submitWithFiles.
     */
    @Override
    public void postVoidRequest(final String policyNo, final int claimId) {
        final NetworkClient networkClient = NetworkClient.getInstance();
        networkClient
                .checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean tokenValid) {
                        String tag = "token invalid when start a request";
                        if (!TokenManager.isTokenValid()) {
                            throw new ApiException(tag, ErrorCode.TOKEN_DISMISS);
                        }
                        return networkClient.postForm(
                                URL.httpInterface(39),
                                buildParams(39, TokenManager.getToken(), policyNo, claimId)
                        );
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
                                try {
                                    // The result type is Void, so only the code and message carry
                                    // information.
                                    subscriber.onNext(ResponseParser.parseEmpty(json));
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
                .subscribe(new RequestSubscriber<Void>(39) {
                    @Override
                    public void onRequestFinished(int requestCode) {
                        super.onRequestFinished(requestCode);
                        if (null != getListener()) {
                            getListener().onRequestFinished(requestCode);
                        }
                    }

                    @Override
                    public void onResult(int requestCode, int code, String msg, Void re) {
                        if (null != getListener()) {
                            // policyNo and claimId come from the call, not from the response.
                            getListener().onVoidRequestResult(code, msg, policyNo, claimId);
                        }
                    }
                })
        ;
    }

}
