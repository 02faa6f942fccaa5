/*
 * Submits answers to a questionnaire and reports the outcome to a SubmitListener. submitAnswers
 * checks connectivity, refuses to continue without a login, and posts a three-field form of token,
 * questionnaire id and JSON-encoded answers as request 34. The body is parsed as an ApiResponse
 * with no data. BaseCallback(34) forwards the start status and the result code and message to the
 * listener. The network call and parsing run on the io scheduler, and the callbacks on the Android
 * main thread.
 */
package com.quarinix.app.survey;

import com.alibaba.fastjson.JSON;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.Answer;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class AnswerSubmitter extends BasePresenter<SubmitListener> implements SubmitContract {

    private final String tag = AnswerSubmitter.class.getSimpleName();

    public AnswerSubmitter(SubmitListener listener) {
        super(listener);
    }

    /**
     * Needs exactly three parameter keys for requestCode, filled in order with token, id and
     * answers; any other count throws IllegalArgumentException. The id is sent as decimal text,
     * e.g. 12 becomes "12".
     */
    private Map<String, String> buildRequestParams(int requestCode, String token,
                                                   int questionnaireId, String answers) {
        String[] keys = URL.parameterKeys(requestCode);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestCode);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], questionnaireId + "");
        params.put(keys[2], answers);
        return params;
    }

    /**
     * The list is serialized with fastjson inside the first flatMap, so it is read after the
     * connectivity check rather than when this method is called.
     */
    public void submitAnswers(final int questionnaireId, final List<Answer> answers) {
        NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean connected) {
                        // The login check sits inside the stream, so a missing login becomes an
                        // ApiException with ErrorCode.TOKEN_DISMISS, delivered as a stream error
                        // instead of thrown to the caller.
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when start request",
                                    ErrorCode.TOKEN_DISMISS);
                        }
                        // The token is read only after the login check passes, and request code 34
                        // is shared with the key lookup and BaseCallback.
                        return client.postForm(URL.httpInterface(34),
                                buildRequestParams(34, UserStore.getToken(),
                                        questionnaireId, JSON.toJSONString(answers)));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String body) {
                        // parseEmpty is used because the result carries no data, only a code and
                        // message; parse failures are logged and emitted through onError.
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
                                try {
                                    subscriber.onNext(ResponseParser.parseEmpty(body));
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
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<Void>(34) {
                    @Override
                    public void onRequestStart(int requestType) {
                        super.onRequestStart(requestType);
                        if (AnswerSubmitter.this.getListener() != null) {
                            AnswerSubmitter.this.getListener().onStatus(requestType);
                        }
                    }

                    @Override
                    public void onResult(int requestType, int code, String msg, Void data) {
                        if (AnswerSubmitter.this.getListener() != null) {
                            // Only the code and message are forwarded; the Void payload is
                            // dropped.
                            AnswerSubmitter.this.getListener().onSubmitted(code, msg);
                        }
                    }
                });
    }
}
