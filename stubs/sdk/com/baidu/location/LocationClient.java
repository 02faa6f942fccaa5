// Stand-in for the Baidu location SDK's LocationClient (not served). The device it stands for
// reports the position the system properties give: baidu.location.latitude, .longitude, .city
// and .address (default: People's Square, Shanghai), and baidu.location.type, the fix type
// (default 161, a network fix; 167 makes every request fail). Each start() reports one fix on the
// main thread, as the real client calls its listeners there.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            // One fix per start(): scanSpan is never read, whereas the SDK repeats every scanSpan
            // ms once it is 1000 or more.
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.locType = Integer.parseInt(System.getProperty("baidu.location.type", "161"));
        if (location.locType == BDLocation.TypeGpsLocation || location.locType == BDLocation.TypeNetWorkLocation
                || location.locType == BDLocation.TypeOffLineLocation) {
            location.latitude = Double.parseDouble(System.getProperty("baidu.location.latitude", "31.2304"));
            location.longitude = Double.parseDouble(System.getProperty("baidu.location.longitude", "121.4737"));
            if (option.needAddress) {
                location.city = System.getProperty("baidu.location.city", "上海市");
                location.addrStr = System.getProperty("baidu.location.address", "中国上海市黄浦区人民大道");
            }
        }
        return location;
    }
}
