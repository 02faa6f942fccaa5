/*
 * Loads the logged-in user's bank accounts and deletes one account by id, reporting each result to
 * the attached view. Each public method builds one RxJava chain with the same steps. It first
 * checks the network and the login, then posts a form to the endpoint for request type 17 or 30,
 * with parameters built from URL's key table. It then parses the response string and delivers the
 * outcome on the Android main thread through a BaseCallback. Everything before observeOn runs on
 * the io scheduler. The view comes from BasePresenter's getListener and is null-checked before
 * every call, so a result that arrives after the view is gone reaches nobody.
 */
package com.quarinix.app.bankcard;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.BankAccount;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.gardedor.define.base2.BasePresenter;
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

public final class InquiryPresenterImpl extends BasePresenter<BankCardListView> implements BankCardPageView {

    private final String tag = InquiryPresenterImpl.class.getSimpleName();

    public InquiryPresenterImpl(BankCardListView listener) {
        super(listener);
    }

    /**
     * Builds the form map for a request type whose key table has exactly one entry, mapping that
     * key to the token; with key array [k] the result is {k: token}. A null table or any other key
     * count throws IllegalArgumentException, and because this runs inside a flatMap function the
     * exception reaches the subscriber as a stream error.
     */
    private Map<String, String> buildParams(int type, String token) {
        String[] parameterKeys = URL.parameterKeys(type);
        if (parameterKeys == null || parameterKeys.length != 1) {
            throw new IllegalArgumentException("Error param keys of request " + type);
        }
        Map<String, String> params = new HashMap<>();
        params.put(parameterKeys[0], token);
        return params;
    }

    /**
     * The login check runs only after the network check emits. A logged-out user therefore never
     * causes a post, and BaseCallback receives a TOKEN_DISMISS ApiException through onError.
     */
    public void loadInquiries() {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        // Throwing inside the flatMap function makes RxJava route the ApiException
                        // to onError instead of continuing to the post.
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                        }
                        return client.postForm(URL.httpInterface(17),
                                buildParams(17, UserStore.getToken()));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<List<BankAccount>>>>() {
                    @Override
                    public Observable<ApiResponse<List<BankAccount>>> call(final String s) {
                        // Parsing is wrapped in Observable.create so that a failure is logged
                        // under the class tag and passed to onError; onCompleted follows only a
                        // successful onNext.
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<List<BankAccount>>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<List<BankAccount>>> subscriber) {
                                try {
                                    ApiResponse<List<BankAccount>> response = ResponseParser.parseList(s, BankAccount.class);
                                    subscriber.onNext(response);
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
                .subscribe(new BaseCallback<List<BankAccount>>(17) {
                    @Override
                    public void onResult(int requestType, int code, String message, List<BankAccount> data) {
                        // BaseCallback calls onResult with the code, the message and the parsed
                        // account list. The list is forwarded only while a view is attached.
                        if (getListener() != null) {
                            getListener().onBankCardList(code, message, data);
                        }
                    }
                });
    }

    /**
     * Builds a form map for a key table with exactly two entries: the token goes under the first
     * key and the id, as a decimal string, under the second. For example, id 42 gives {k0: token,
     * k1: "42"}. Any other key count throws IllegalArgumentException.
     */
    private Map<String, String> buildParamsWithCount(int type, String token, int id) {
        String[] parameterKeys = URL.parameterKeys(type);
        if (parameterKeys == null || parameterKeys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + type);
        }
        Map<String, String> params = new HashMap<>();
        params.put(parameterKeys[0], token);
        params.put(parameterKeys[1], "" + id);
        return params;
    }

    /**
     * Follows the same chain as loadInquiries, but uses request type 30 and parseEmpty, because
     * the response carries no data. The id is final so that the callback can report which card the
     * result belongs to.
     */
    public void deleteItem(final int id) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        if (!UserStore.isLoggedIn()) {
                            throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                        }
                        return client.postForm(URL.httpInterface(30),
                                buildParamsWithCount(30, UserStore.getToken(), id));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
                                try {
                                    ApiResponse<Void> response = ResponseParser.parseEmpty(s);
                                    subscriber.onNext(response);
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
                .subscribe(new BaseCallback<Void>(30) {

                    @Override
                    public void onRequestStart(int requestType) {
                        // super runs first, then the view is given the request type so that it can
                        // show a status while the deletion is pending.
                        super.onRequestStart(requestType);
                        if (getListener() != null) {
                            getListener().onStatus(requestType);
                        }
                    }

                    @Override
                    public void onResult(int requestType, int code, String message, Void data) {
                        if (getListener() != null) {
                            // The id reported here is the one captured from the call, not a value
                            // read from the response.
                            getListener().onBankCardDeleted(code, message, id);
                        }
                    }
                });
    }

}
