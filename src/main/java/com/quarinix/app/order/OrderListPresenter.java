/*
 * Loads two lists for an OrderListView: a product list through request 28 and a page of orders
 * through request 29. Each fetch runs the same chain: a network check, a token check, a form POST,
 * and parsing of the reply text into an ApiResponse. The chain is subscribed on the IO scheduler
 * and observed on the Android main thread. Results go to the view through BaseCallback.onResult,
 * and each delivery is skipped when getListener returns null.
 */
package com.quarinix.app.order;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.bean.VipProduct;
import com.gardedor.define.client.ApiException;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ErrorCode;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;
import com.quarinix.app.common.UserStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class OrderListPresenter extends BasePresenter<OrderListView> implements OrderListContract {
    /**
     * The tag labels parse failures written by Logger.logError.
     */
    private final String tag = OrderListPresenter.class.getSimpleName();

    public OrderListPresenter(OrderListView listener) {
        super(listener);
    }

    /**
     * Builds the form body for a request that takes only the token. The key name comes from
     * URL.parameterKeys, so a request whose key list is null or not exactly one entry throws
     * IllegalArgumentException. Because this runs inside a flatMap function, RxJava turns that
     * exception into an onError on the stream rather than sending a partial body.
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

    /**
     * Works like buildParams but needs exactly three keys, filled in a fixed order: token, page,
     * page size. For example, page 2 and pageSize 20 are sent as the strings "2" and "20".
     */
    private Map<String, String> buildPagedParams(int api, String token, int page, int pageSize) {
        String[] keys = URL.parameterKeys(api);
        if (keys == null || keys.length != 3) {
            throw new IllegalArgumentException("Error param keys of request " + api);
        }
        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token);
        params.put(keys[1], page + "");
        params.put(keys[2], pageSize + "");
        return params;
    }

    /**
     * Fetches the product list with request id 28, sending only the stored token.
     */
    public void fetchOrderItems() {
        final NetworkClient client = NetworkClient.getInstance();

        // The connected flag is not read, so the login check and POST run after whatever value the
        // network check emits.
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean connected) {
                if (UserStore.isLoggedIn()) {
                    String url = URL.httpInterface(28);
                    return client.postForm(url, buildParams(28, UserStore.getToken()));
                } else {
                    // A logged-out user is reported by throwing ApiException with TOKEN_DISMISS
                    // inside the flatMap function. RxJava delivers it to BaseCallback as an error,
                    // and no POST is made.
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<VipProduct>>>>() {
            @Override
            public Observable<ApiResponse<List<VipProduct>>> call(final String text) {
                // Parsing is wrapped in Observable.create so that a parse failure is logged and
                // sent as onError. On success exactly one response is emitted, followed by
                // completion.
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<VipProduct>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<VipProduct>>> subscriber) {
                        try {
                            subscriber.onNext(ResponseParser.parseList(text, VipProduct.class));
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<List<VipProduct>>(28) {
                    @Override
                    public void onResult(int api, int state, String msg, List<VipProduct> policy) {
                        // If no listener is attached, the parsed products are dropped without
                        // notice.
                        if (OrderListPresenter.this.getListener() != null) {
                            OrderListPresenter.this.getListener().onItemsLoaded(state, msg, policy);
                        }
                    }
                });
    }

    /**
     * Fetches one page of orders with request id 29. page and pageSize are final so the anonymous
     * function can capture them, and they are sent without range checks.
     */
    public void fetchOrders(final int page, final int pageSize) {
        final NetworkClient client = NetworkClient.getInstance();

        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean connected) {
                if (UserStore.isLoggedIn()) {
                    String url = URL.httpInterface(29);
                    return client.postForm(url, buildPagedParams(29, UserStore.getToken(), page, pageSize));
                } else {
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<OrderList>>>() {
            @Override
            public Observable<ApiResponse<OrderList>> call(final String text) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<OrderList>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<OrderList>> subscriber) {
                        try {
                            // parseWithData is used here instead of parseList because this payload
                            // is a single OrderList object.
                            subscriber.onNext(ResponseParser.parseWithData(text, OrderList.class));
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            Logger.logError(tag, e);
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<OrderList>(29) {

                    @Override
                    public void onRequestStart(int api) {
                        // The super call keeps BaseCallback's own start handling. Afterwards the
                        // view's onStatus receives the api id. Only the paged fetch reports a
                        // start; fetchOrderItems does not.
                        super.onRequestStart(api);
                        if (OrderListPresenter.this.getListener() != null) {
                            OrderListPresenter.this.getListener().onStatus(api);
                        }
                    }

                    @Override
                    public void onResult(int api, int state, String msg, OrderList policy) {
                        if (OrderListPresenter.this.getListener() != null) {
                            // The state and msg from BaseCallback arrive at the view as errorCode
                            // and errorMessage.
                            OrderListPresenter.this.getListener().onOrderListLoaded(state, msg, policy);
                        }
                    }
                });
    }

}
