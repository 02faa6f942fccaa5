/*
 * Sends order actions to the server and reports the outcome to an OrderActionListener. cancelOrder
 * and updateOrderStatus follow the same chain: a network check, a login check that fails with
 * TOKEN_DISMISS, a form post built from URL.parameterKeys, parsing on an IO thread, and callbacks
 * on the main thread. The request type, 25 for cancel and 24 for a status update, picks both the
 * endpoint and the keys, and each params builder checks the key count before use.
 */
package com.quarinix.app.presenter.order;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class OrderActionPresenterImpl extends BasePresenter<OrderActionListener> implements OrderActionPresenter{

    private final String tag = OrderActionPresenterImpl.class.getSimpleName();

    public OrderActionPresenterImpl(OrderActionListener listener) {
        super(listener);
    }

    /**
     * @param orderId   订单的ID
     */
    private Map<String, String> buildActionParams(int requestType, String token, String orderId) {
        // Request type 25 must give exactly two keys, token then order id; any other count throws
        // IllegalArgumentException before the post.
        String[] keys = URL.parameterKeys(requestType);
        if (null == keys || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token); // access_token
        params.put(keys[1], orderId); // orderId
        return params;
    }

    /**
     * @param orderId   订单的ID
     * @param field     订单的状态字段
     */
    private Map<String, String> buildStatusParams(int requestType, String token, String orderId, String field) {
        // Request type 24 must give exactly three keys, which are filled by position with the
        // token, the order id and the status field.
        String[] keys = URL.parameterKeys(requestType);
        if (null == keys || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token); // access_token
        params.put(keys[1], orderId); // orderId
        params.put(keys[2], field);
        return params;
    }

    /**
     * Cancels the order with the given id; the listener learns only whether the reply code was 0,
     * plus the message.
     */
    public void cancelOrder(final String orderId) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                if (UserStore.isLoggedIn()) {
                    return client.postForm(URL.httpInterface(25),
                            buildActionParams(25, UserStore.getToken(), orderId));
                } else {
                    // Throwing here ends the stream with an error, so nothing is posted when no
                    // user is logged in.
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
            @Override
            public Observable<ApiResponse<Void>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
                        try {
                            // The reply carries no data, so only its code and message are parsed.
                            subscriber.onNext(ResponseParser.parseEmpty(s));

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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<Void>(25) {
                    @Override
                    public void onRequestStart(int request) {
                        // The base handling runs first, and then the listener gets onStatus with
                        // the request type so it can show progress.
                        super.onRequestStart(request);
                        if (getListener() != null) {
                            getListener().onStatus(request);
                        }
                    }

                    @Override
                    public void onResult(int request, int code, String msg, Void aVoid) {
                        if (getListener() != null) {
                            getListener().onOrderStatusChanged(code == 0, msg);
                        }
                    }
                });
    }

    /**
     * Sends the new status for the order and passes the server's string data back to the listener.
     */
    public void updateOrderStatus(final String orderId, final String status) {

        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                if (UserStore.isLoggedIn()) {
                    return client.postForm(URL.httpInterface(24),
                            buildStatusParams(24, UserStore.getToken(), orderId, status));
                } else {
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<String>>>() {
            @Override
            public Observable<ApiResponse<String>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<String>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<String>> subscriber) {
                        try {
                            // The reply's data is read as a plain string and handed to the
                            // listener unchanged.
                            subscriber.onNext(ResponseParser.parseString(s));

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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<String>(24) {
                    @Override
                    public void onRequestStart(int request) {
                        super.onRequestStart(request);
                        if (getListener() != null) {
                            getListener().onStatus(request);
                        }
                    }

                    @Override
                    public void onResult(int request, int code, String msg, String s) {
                        if (getListener() != null) {
                            // The server code goes into the listener's type argument and the sent
                            // status into its action argument, so the listener can tell which
                            // order and which change the result is for.
                            getListener().onOrderActionResult(code, msg, orderId, status, s);
                        }
                    }
                });
    }


}
