// Stand-in for the Baidu search SDK's PoiSearch (not served): a small working nearby search over
// the places of a data file (system property baidu.places, default stubs/sdk/places.json; a JSON
// array of {uid, name, tag, address, city, lat, lng}). A place matches when its name or tag
// contains the keyword and it lies within the radius (metres); the nearest come first, at most
// pageCapacity of them. The result comes on the main thread, as the real search's does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (listener == null || option.location == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        final PoiResult result = new PoiResult(search(option));
        return handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetPoiResult(result);
            }
        });
    }

    /** A result still on its way is dropped, and later searches report to no one. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private static List<PoiInfo> search(final PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        try {
            String path = System.getProperty("baidu.places", "stubs/sdk/places.json");
            JSONArray places = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                LatLng location = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
                double distance = DistanceUtil.getDistance(option.location, location);
                if ((place.optString("name").contains(option.keyword) || place.optString("tag").contains(option.keyword))
                        && distance <= option.radius) {
                    PoiInfo poi = new PoiInfo();
                    poi.uid = place.optString("uid");
                    poi.name = place.optString("name");
                    poi.address = place.optString("address");
                    poi.city = place.optString("city");
                    poi.location = location;
                    found.add(poi);
                }
            }
        } catch (Exception e) {
            return null;
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(option.location, a.location),
                        DistanceUtil.getDistance(option.location, b.location));
            }
        });
        List<PoiInfo> page = found.subList(0, Math.min(option.pageCapacity, found.size()));
        return page.isEmpty() ? null : new ArrayList<>(page);
    }
}
