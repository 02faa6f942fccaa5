/*
 * Loads the user's orders from the server, and deletes an order both on the server and in a local
 * SQLite table, reporting to an OrderListListener. Both calls share one chain: a network check, a
 * login check, a form post with keys from URL.parameterKeys, parsing on an IO thread, and
 * callbacks on the main thread. Request type 22 lists orders and 23 deletes one. The local row is
 * removed only after the server answers with code 0.
 */
package com.quarinix.app.presenter.order;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.bean.OrderList;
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

import com.valsafen.apphelp.data.db.sqlite.Database;
import com.valsafen.apphelp.data.db.sqlite.DatabaseTask;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class OrderListPresenterImpl extends BasePresenter<OrderListListener> implements OrderListPresenter {

    private final String tag = OrderListPresenterImpl.class.getSimpleName();

    public OrderListPresenterImpl(OrderListListener listener) {
        super(listener);
    }

    /**
     * Request type 22 must give exactly one key, which is used for the token; any other count
     * throws IllegalArgumentException.
     */
    private Map<String, String> buildOrderListParams(int requestType, String token) {
        String[] keys = URL.parameterKeys(requestType);
        if (null == keys || keys.length != 1) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token); // access_token
        return params;
    }

    /**
     * Request type 23 needs exactly two keys. The integer order id is sent as its decimal text, so
     * 42 becomes "42".
     */
    private Map<String, String> buildDeleteParams(int requestType, String token, int orderId) {
        String[] keys = URL.parameterKeys(requestType);
        if (null == keys || keys.length != 2) {
            throw new IllegalArgumentException("Error param keys of request " + requestType);
        }

        Map<String, String> params = new HashMap<>();
        params.put(keys[0], token); // access_token
        params.put(keys[1], orderId + ""); // orderId
        return params;
    }

    /**
     * Fetches the logged-in user's order list and passes the parsed list, with the code and
     * message, to onOrdersLoaded.
     */
    public void loadOrders() {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                if (UserStore.isLoggedIn()) {
                    return client.postForm(URL.httpInterface(22),
                            buildOrderListParams(22, UserStore.getToken()));
                } else {
                    // Fails with TOKEN_DISMISS when no user is logged in, so no post is made.
                    throw new ApiException("token invalid when start request", ErrorCode.TOKEN_DISMISS);
                }
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<OrderList>>>>() {
            @Override
            public Observable<ApiResponse<List<OrderList>>> call(final String s) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<OrderList>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<OrderList>>> subscriber) {
                        try {
                            // Parse failures are logged and turned into stream errors instead of
                            // being thrown.
                            subscriber.onNext(ResponseParser.parseList(s, OrderList.class));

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
                .subscribe(new BaseCallback<List<OrderList>>(22) {
                    @Override
                    public void onResult(int request, int code, String msg, List<OrderList> orderLists) {
                        if (getListener() != null) {
                            getListener().onOrdersLoaded(code, msg, orderLists);
                        }
                    }
                });
    }

    /**
     * Deletes the order on the server, then locally, and reports to the listener with the same
     * order id.
     */
    public void deleteOrder(final int orderId) {
        final NetworkClient client = NetworkClient.getInstance();
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean flag) {
                if (UserStore.isLoggedIn()) {
                    return client.postForm(URL.httpInterface(23),
                            buildDeleteParams(23, UserStore.getToken(), orderId));
                } else {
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
                            ApiResponse<Void> response = ResponseParser.parseEmpty(s);
                            // The local row is deleted only for a reply code of 0, so a failed
                            // server delete leaves the local copy in place.
                            if (response.getCode() == 0) {
                                // delete local data
                                new DatabaseTask() {
                                    @Override
                                    protected Object doInDatabase(Database db) throws Exception {
                                        // Delegates to deleteRow, which returns the count from
                                        // executeUpdate.
                                        return deleteRow(db);
                                    }

                                    protected Integer deleteRow(Database database) throws Exception {
                                        return database.executeUpdate(
                                                "DELETE FROM " + OrderList.class.getSimpleName() + " WHERE ID = ?",
                                                new Object[]{orderId});
                                    }
                                }.execute();
                            }

                            // The response is emitted for every code, so the listener hears about
                            // failures too.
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<Void>(23) {
                    @Override
                    public void onRequestStart(int request) {
                        // The base handling runs first, and then the listener gets onStatus for
                        // request 23.
                        super.onRequestStart(request);
                        if (getListener() != null) {
                            getListener().onStatus(request);
                        }
                    }

                    @Override
                    public void onResult(int request, int code, String msg, Void aVoid) {
                        if (getListener() != null) {
                            // The order id is passed back so the listener knows which order the
                            // code and message refer to.
                            getListener().onOrderDeleted(code, msg, orderId);
                        }
                    }
                });
    }


}
