/*
 * Bundles three helpers behind one object an activity can hold: a permission presenter, a location
 * presenter and a nearby search presenter. All three are created together in the constructor from
 * the views passed in. onCreate starts the location load, the permission calls are passed straight
 * through to the permission presenter, and showLocation hands a district code, request type,
 * coordinates and radius to the search presenter. release frees the three helpers in turn, so the
 * owner should call it once it is done with the delegate.
 */
package com.quarinix.app.hospital;

import android.app.Activity;
import android.content.Context;

import com.gardedor.define.presenter.DistrictContract;
import com.gardedor.define.presenter.LocationPresenter;
import com.gardedor.define.presenter.LocationView;
import com.gardedor.define.presenter.MessageView;
import com.gardedor.define.presenter.PermissionPresenter;
import com.gardedor.define.presenter.ResultContract;
import com.quarinix.app.presenter.PoiResultView;
import com.quarinix.app.presenter.PoiSearchPresenter;
import com.quarinix.app.presenter.SearchView;

public final class HospitalActivityDelegate implements DistrictContract, ResultContract<String>, SearchView {

    private PermissionPresenter<String> permissionHelper;
    private LocationPresenter locationHelper;
    private PoiSearchPresenter mapHelper;

    /**
     * Each helper gets only the view it reports to, and the context goes to the location presenter
     * alone.
     */
    public HospitalActivityDelegate(Context context, MessageView<String> messageView, LocationView locationView, PoiResultView poiResultView) {
        permissionHelper = new PermissionPresenter<>(messageView);
        locationHelper = new LocationPresenter(context, locationView);
        mapHelper = new PoiSearchPresenter(poiResultView);
    }

    public void onCreate() {
        // 请求定位
        if (null != locationHelper) {
            locationHelper.loadLocation();
        }
    }

    /**
     * Despite its name, this forwards to requestPermissions, so calling it starts a permission
     * request for the given request code.
     */
    public void onPermissionResult(Activity activity, int requestCode, String result) {
        if (null != permissionHelper) {
            permissionHelper.requestPermissions(activity, requestCode, result);
        }
    }

    /**
     * Meant to be called from the activity's own permission callback so that the permission
     * presenter sees the user's grant results.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (null != permissionHelper) {
            permissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void showLocation(String districtCode, int requestType, double latitude, double longitude, int distance) {
        if (null != mapHelper) {
            mapHelper.searchNearby(districtCode, requestType, latitude, longitude, distance);
        }
    }

    @Override
    public void release() {
        if (null != permissionHelper) {
            permissionHelper.release();
        }

        if (null != locationHelper) {
            locationHelper.release();
        }
        if (null != mapHelper) {
            mapHelper.release();
        }
    }
}
