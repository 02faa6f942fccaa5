/*
 * Builds one LocationClient with a scan span and address lookup, and sends every fix it reports
 * through dispatch to the registered LocateCallbacks. Callers add callbacks and then call start;
 * stop halts the client but keeps the callbacks, so start can be called again.
 */
package com.gardedor.define.help.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Baidu location client: start() asks for a fix, and each fix goes to every callback.
 */
public class LocationRequester {

    private final LocationClient client;
    private final List<LocateCallback> callbacks = new ArrayList<>();

    public LocationRequester(Context context, int spanMs) {
        // The application context is used so that the client does not hold on to an activity.
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(spanMs);
        // The city name is matched against the served cities.
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                dispatch(location);
            }
        });
    }

    public void addCallback(LocateCallback callback) {
        // null and repeated callbacks are ignored, so each callback hears of a fix once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(LocateCallback callback) {
        callbacks.remove(callback);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }

    private void dispatch(BDLocation location) {
        // A null location gives type 0, which matches none of the success types, so it is reported
        // as a failure with code 0 in the message.
        int type = null == location ? 0 : location.getLocType();
        // Only GPS, network and offline fixes count as found; any other type code fails, and its
        // code is shown in the message.
        boolean success = BDLocation.TypeGpsLocation == type || BDLocation.TypeNetWorkLocation == type
                || BDLocation.TypeOffLineLocation == type;
        String info = success ? location.getAddrStr() : "定位失败（" + type + "），请检查定位权限和网络";
        // Iterates over a copy, so a callback may add or remove callbacks during dispatch without
        // breaking the loop.
        for (LocateCallback callback : new ArrayList<>(callbacks)) {
            callback.onLocated(success, info, success ? location : null);
        }
        // A second pass over a fresh copy: every callback gets onLocated before any callback gets
        // onFinished.
        for (LocateCallback callback : new ArrayList<>(callbacks)) {
            callback.onFinished();
        }
    }
}
