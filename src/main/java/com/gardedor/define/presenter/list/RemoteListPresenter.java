/*
 * Fetches a remote item list. Once the network check emits, it posts an empty form to interface
 * 154 and parses the body into ItemBean entries. The chain is subscribed on the io scheduler and
 * the result goes to the weakly held listener on the main thread. Unlike the city loader, nothing
 * is stored locally, so the listener gets exactly what this reply parsed.
 */
package com.gardedor.define.presenter.list;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.bean.ItemBean;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.ApiSubscriber;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.net.URL;
import com.gardedor.define.base2.BasePresenter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 加载远端的列表
 *
 */

public final class RemoteListPresenter extends BasePresenter<ListListener> implements ListPresenter {

    private final String tag = RemoteListPresenter.class.getSimpleName();

    public RemoteListPresenter(ListListener listener) {
        super(listener);
    }

    public void loadList() {

        final NetworkClient client = NetworkClient.getInstance();

        // The emitted boolean is not read; each emission triggers one post.
        client.checkNetworkObservable().flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean aBoolean) {
                // No parameters are sent; the raw, empty HashMap makes an empty form body.
                return client.postForm(URL.httpInterface(154), new HashMap());
            }
        }).flatMap(new Func1<String, Observable<ApiResponse<List<ItemBean>>>>() {
            @Override
            public Observable<ApiResponse<List<ItemBean>>> call(final String data) {
                return Observable.create(new Observable.OnSubscribe<ApiResponse<List<ItemBean>>>() {
                    @Override
                    public void call(Subscriber<? super ApiResponse<List<ItemBean>>> subscriber) {
                        try {
                            // Any parse failure is logged and routed to onError instead of
                            // escaping the callback.
                            subscriber.onNext(ResponseParser.parseList(data, ItemBean.class));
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<List<ItemBean>>(154) {
            // The progress and token callbacks do nothing here.
            @Override
            public void onRequestStart(int request_interface) {

            }

            @Override
            protected void onTokenInvalid() {

            }

            @Override
            public void onRequestEnd(int request_interface) {

            }

            @Override
            public void onResult(int request_interface, int error_code, String error, List<ItemBean> data) {

                // The listener gets the error code as its first argument, then the message and the
                // parsed items; nothing is delivered after release or collection.
                if (null != getListener()) getListener().showList(error_code, error, data);

            }
        });

    }
}
