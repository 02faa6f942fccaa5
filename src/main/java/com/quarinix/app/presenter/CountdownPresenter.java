/*
 * Counts down from a given number using one RxJava interval, reporting each remaining value and
 * the end to a CountdownView on the main thread. The interval Observable is built once. Each
 * startCountdown subscribes to it afresh, so every countdown starts again from tick 0. At most one
 * subscription is held at a time, and cancelCountdown clears it so that a later start works.
 */
package com.quarinix.app.presenter;

import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.base2.BasePresenter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Countdown ticker driven by RxJava.
 */
public class CountdownPresenter extends BasePresenter<CountdownView> implements CodeView {

    private final String tag = CountdownPresenter.class.getSimpleName();

    /**
     * Emits 0, 1, 2 and so on, the first after initialDelay and then one per period, delivered on
     * the main thread.
     */
    private final Observable<Long> ticker;

    // the long-term subscription member
    private Subscription subscription;

    public CountdownPresenter(CountdownView listener, long initialDelay, long period, TimeUnit unit) {
        super(listener);
        ticker = Observable.interval(initialDelay, period, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param seconds 滴答(onNext)的次数
     */
    public void startCountdown(final int seconds) {

        // ignore start when still counting
        if (subscription != null) {
            return;
        }

        // Example with seconds 3: ticks 0 to 3 give onTick 3, 2, 1, 0. At 0 the subscription is
        // cancelled and onFinish follows, so onTick runs seconds + 1 times. A value of 0 or less
        // finishes on the first tick.
        subscription = ticker.subscribe(new Subscriber<Long>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(Long interval) {
                long remainSeconds = seconds - interval;

                if (remainSeconds <= 0) {
                    remainSeconds = 0;
                    // Cancelling inside onNext unsubscribes this very subscriber, so no later tick
                    // arrives. The listener calls below still run for the current tick.
                    cancelCountdown();
                }
                if (getListener() != null) {
                    getListener().onTick(remainSeconds);
                    // listener is notified once when the countdown reaches 0
                    if (remainSeconds == 0) {
                        getListener().onFinish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Unsubscribes only if still subscribed, then always clears the field. With no countdown
     * running, it only logs.
     */
    public void cancelCountdown() {

        if (subscription != null) {
            Logger.log(tag, "倒计时订阅已存在");
            if (!subscription.isUnsubscribed()) {
                Logger.log(tag, "倒计时未取消订阅");
                subscription.unsubscribe();
            } else {
                Logger.log(tag, "倒计时取消订阅");
            }
            subscription = null;
        } else {
            Logger.log(tag, "倒计时订阅不存在");
        }
    }

    @Override
    public void release() {

        // cancel ticker
        cancelCountdown();
    }
}
