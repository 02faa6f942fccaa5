/*
 * Posts a phone number as request 19 and reports the reply to a RequestView on the main thread.
 * The same object owns a countdown that the screen can start and cancel. requestCode runs a
 * network check, posts the phone as a form and parses a reply that carries no payload. It then
 * reports start and result through a BaseCallback. The countdown is a separate CountdownPresenter
 * with its own listener. This class only forwards start and cancel to it, and releases it after
 * its own base release.
 */
package com.quarinix.app.presenter;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.client.ApiResponse;
import com.gardedor.define.client.NetworkClient;
import com.gardedor.define.client.ResponseParser;
import com.gardedor.define.base2.BasePresenter;
import com.gardedor.define.net.URL;
import com.quarinix.app.common.BaseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class CodeRequestPresenter extends BasePresenter<RequestView> implements CodeView, ResultView {

    private final String tag = CodeRequestPresenter.class.getSimpleName();

    /**
     * Created once in the constructor and reused for every countdown. CountdownPresenter ignores a
     * second start while one is still running.
     */
    private CountdownPresenter countdown;

    /**
     * initialDelay, period and timeUnit fix the tick timing for every countdown this presenter
     * starts. For example, 0, 1 and SECONDS give one tick per second, with the first tick right
     * away.
     */
    public CodeRequestPresenter(RequestView listener, CountdownView countdown, long initialDelay, long period, TimeUnit timeUnit) {
        super(listener);

        // initial countdown
        this.countdown = new CountdownPresenter(countdown, initialDelay, period, timeUnit);
    }

    /**
     * Needs exactly one parameter key for request 19. A null array or any other count throws, and
     * inside requestCode that reaches the subscriber as onError.
     */
    private Map<String, String> buildParams(int iid, String phone) {
        String[] keys = URL.parameterKeys(iid);

        if (keys != null && keys.length == 1) {

            Map<String, String> paramsMap = new HashMap<>();

            paramsMap.put(keys[0], phone);

            return paramsMap;
        }

        throw new IllegalArgumentException("Error param keys of request " + iid);
    }

    /**
     * interface to control {@link CountdownView}
     */
    public void cancelCountdown() {

        if (countdown != null) {
            countdown.cancelCountdown();
        }
    }

    /**
     * interface to control {@link CountdownView}
     */
    public void startCountdown(int seconds) {

        // invoke countdown start
        if (countdown != null) {
            // seconds is the starting count. The countdown reports seconds, seconds - 1, and so on
            // down to 0, then finishes.
            countdown.startCountdown(seconds);
        }
    }


    /**
     * Unlike the bank card requests, no login check is made before posting.
     */
    public void requestCode(final String phone) {
        final int iid = 19;
        final NetworkClient client = NetworkClient.getInstance();

        // Nothing is sent until subscribe at the end, and the subscription happens on the io
        // scheduler.
        client.checkNetworkObservable()
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean network) {
                        // The Boolean from the network check is not inspected. The phone goes out
                        // under the single key from buildParams.
                        return client.postForm(URL.httpInterface(iid), buildParams(iid, phone));
                    }
                })
                .flatMap(new Func1<String, Observable<ApiResponse<Void>>>() {
                    @Override
                    public Observable<ApiResponse<Void>> call(final String json) {
                        return Observable.create(new Observable.OnSubscribe<ApiResponse<Void>>() {
                            @Override
                            public void call(Subscriber<? super ApiResponse<Void>> subscriber) {
                                try {
                                    // parseEmpty yields an ApiResponse with no data. A parse
                                    // failure is logged and ends the chain through onError.
                                    subscriber.onNext(ResponseParser.parseEmpty(json));
                                    subscriber.onCompleted();

                                } catch (JSONException je) {
                                    // catch parse error
                                    Logger.logError(tag, je);
                                    subscriber.onError(je);
                                } catch (Exception e) {
                                    // catch parse error
                                    Logger.logError(tag, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<Void>(iid) {

                    @Override
                    public void onRequestStart(int iid) {
                        super.onRequestStart(iid);

                        if (getListener() != null) {
                            // Tells the view the request has started, passing the request number.
                            getListener().onStatus(iid);
                        }

                    }

                    @Override
                    public void onResult(int iid, int errCode, String errMsg, Void result) {

                        // Every result, including a success code, is passed to onError, so the
                        // view has to tell success from failure by errCode.
                        if (getListener() != null) {
                            getListener().onError(errCode, errMsg);
                        }
                    }
                });
    }


    @Override
    public void release() {
        // After the base release, the countdown's ticker is stopped too, so no ticks continue once
        // this presenter is released.
        super.release();

        // then release Countdown module
        if (countdown != null) {
            countdown.release();
        }
    }
}
