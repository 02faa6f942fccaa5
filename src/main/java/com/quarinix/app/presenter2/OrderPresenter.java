/*
 * Groups location, city, area, hospital search and permission helpers for one screen. The
 * constructor builds each helper on the view or listener meant for it, and every public method
 * forwards to one helper. matchCity is the only method that returns something: the city the loader
 * matches to a Baidu location, or null. Other results are left to the helpers and the views and
 * listeners they hold. The fields are private and set only in the constructor, so the null checks
 * only guard forwarding. release frees all five helpers.
 */
package com.quarinix.app.presenter2;

import android.app.Activity;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.gardedor.define.bean.City;
import com.gardedor.define.presenter.AreaContract;
import com.gardedor.define.presenter.AreaPresenter;
import com.gardedor.define.presenter.AreaView;
import com.gardedor.define.presenter.DistrictContract;
import com.gardedor.define.presenter.LocationPresenter;
import com.gardedor.define.presenter.LocationView;
import com.gardedor.define.presenter.MessageView;
import com.gardedor.define.presenter.PermissionPresenter;
import com.gardedor.define.presenter.ResultContract;
import com.gardedor.define.presenter.city.CityListener;
import com.gardedor.define.presenter.city.CityLoader;
import com.gardedor.define.presenter.city.CityPresenter;
import com.quarinix.app.hospital.HospitalListener;
import com.quarinix.app.hospital.HospitalPresenter;

import java.util.List;

public final class OrderPresenter implements CityPresenter, AreaContract, DistrictContract, ResultContract<String> {

    private PermissionPresenter<String> pageState;
    private LocationPresenter locationPresenter;
    private CityLoader cityLoader;
    private AreaPresenter areaPresenter;
    private HospitalPresenter hospitalPresenter;

    /**
     * Each listener goes to exactly one helper: the message view to permissions, the location view
     * to LocationPresenter, the city listener to CityLoader, the area view to AreaPresenter and
     * the hospital listener to HospitalPresenter.
     */
    public OrderPresenter(Context context, MessageView<String> messageView, LocationView locationView,
                          CityListener cityListener, AreaView areaView, HospitalListener listener) {
        // initializes the presenter
        pageState = new PermissionPresenter<>(messageView);
        locationPresenter = new LocationPresenter(context, locationView);
        cityLoader = new CityLoader(cityListener);
        areaPresenter = new AreaPresenter(areaView);
        hospitalPresenter = new HospitalPresenter(listener);
    }

    public City matchCity(BDLocation location, List<City> all) {
        if (cityLoader != null) {
            return cityLoader.matchCity(location, all);
        }
        return null;
    }

    /**
     * Refreshing only asks the location presenter for a new location; cities and areas are not
     * reloaded here.
     */
    public void refresh() {
        if (locationPresenter != null) {
            locationPresenter.loadLocation();
        }
    }

    /**
     * All nine search arguments, from the coordinates to offset and count, pass unchanged to
     * HospitalPresenter.
     */
    public void searchHospitals(double longitude, double latitude, int branchId, int searchArea, int level, int type,
                                String districtId, int offset, int count) {
        if (hospitalPresenter != null) {
            hospitalPresenter.searchHospitals(longitude, latitude, branchId, searchArea, level, type, districtId, offset, count);
        }
    }

    /**
     * Areas are fetched by city id, and the AreaView given at construction is the only view the
     * area presenter holds.
     */
    public void fetchAreas(int cityId) {
        if (areaPresenter != null) {
            areaPresenter.fetchAreas(cityId);
        }
    }

    public void requestPermissions(Activity activity, int requestCode, String permission) {
        if (pageState != null) {
            pageState.requestPermissions(activity, requestCode, permission);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (pageState != null) {
            pageState.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void loadCities(boolean fully) {
        if (cityLoader != null) {
            cityLoader.loadCities(fully);
        }
    }

    @Override
    public void release() {
        // PermissionPresenter
        if (pageState != null) {
            pageState.release();
        }
        // LocationPresenter
        if (locationPresenter != null) {
            locationPresenter.release();
        }
        // CityLoader
        if (cityLoader != null) {
            cityLoader.release();
        }
        // AreaPresenter
        if (areaPresenter != null) {
            areaPresenter.release();
        }
        // HospitalPresenter
        if (hospitalPresenter != null) {
            hospitalPresenter.release();
        }
    }

}
