/*
 * Supplies a location to the view listener, preferring the value cached by LocationHelper and
 * otherwise starting the LocationRequester built in the constructor. The requester reports through
 * locateCallback, which stops the requester, caches the location and passes it on, so later
 * loadLocation calls can use the cache. Cached results are sent with success true and an empty
 * info string on the main thread. release detaches the callback and stops the requester.
 */
package com.gardedor.define.presenter;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.valsafen.apphelp.util.AndroidUtils;
import com.valsafen.apphelp.util.Logger;
import com.gardedor.define.help.LocationHelper;
import com.gardedor.define.help.location.LocateCallback;
import com.gardedor.define.help.location.LocationRequester;
import com.gardedor.define.base2.BasePresenter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 定位请求
 */
public final class LocationPresenter extends BasePresenter<LocationView> implements DistrictContract {
    private final String tag = LocationPresenter.class.getSimpleName();
    /**
     * Stops the requester on its first report, so a new fix needs another loadLocation call; the
     * location is cached whether or not success is true.
     */
    private LocateCallback locateCallback = new LocateCallback() {
        @Override
        public void onFinished() {
            if (null != getListener()) {
                getListener().onLocationFinished();
            }
        }

        @Override
        protected void onLocated(boolean success, String info, BDLocation location) {
            if (null != locationRequester) {
                locationRequester.stop();
            }

            LocationHelper.cacheLocation(location);

            if (null != getListener()) {
                getListener().onLocated(success, info, location);
            }
        }
    };
    private final LocationRequester locationRequester;

    public LocationPresenter(Context context, LocationView view) {
        super(view);

        locationRequester = new LocationRequester(context, 2000);
        locationRequester.addCallback(locateCallback);
    }

    /**
     * 加载定位信息
     */
    public void loadLocation() {
        boolean isMain = AndroidUtils.isMainThread();

        final BDLocation location = LocationHelper.getCachedLocation();
        if (null != location) {
            if (isMain) {
                if (null != getListener()) {
                    getListener().onLocated(true, "", location);
                }
            } else {
                // 不在主线程时，切换到主线程回调缓存的位置
                Observable.create(new Observable.OnSubscribe<BDLocation>() {
                    @Override
                    public void call(Subscriber<? super BDLocation> subscriber) {
                        subscriber.onNext(location);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BDLocation>() {
                    @Override
                    public void call(BDLocation location) {
                        if (null != getListener()) {
                            getListener().onLocated(true, "", location);
                        }
                    }
                });
            }
            Logger.log(tag, "使用缓存的定位信息");
        } else {
            // With no cached value, the result comes later through locateCallback rather than from
            // this call.
            Logger.log(tag, "缓存的定位信息失效");
            if (null != locationRequester) {
                locationRequester.start();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (null != locationRequester) {
            locationRequester.removeCallback(locateCallback);
            locationRequester.stop();
        }
    }
}
