/*
 * Puts a location presenter and a CityLoader behind one object. startLocating and loadCities run
 * on their own and report to separate listeners, and matchCity lets the caller pair a location
 * result with a loaded list. release releases both parts.
 */
package com.gardedor.define.presenter.city;

import com.baidu.location.BDLocation;
import com.gardedor.define.activity.BaseActivity;
import com.gardedor.define.bean.City;
import com.gardedor.define.presenter.DistrictContract;
import com.gardedor.define.presenter.LocationPresenter;
import com.gardedor.define.presenter.LocationView;

import java.util.List;

/**
 * 结合定位与城市列表加载
 *
 */

public final class CityPicker implements CityPresenter, DistrictContract {

    private LocationPresenter locationHelper;

    private CityLoader cityMatcher;

    public CityPicker(BaseActivity activity, LocationView locationListener, CityListener pickerListener) {

        locationHelper = new LocationPresenter(activity, locationListener);

        cityMatcher = new CityLoader(pickerListener);

    }

    // 匹配当前城市
    public City matchCity(BDLocation result, List<City> list) {

        // Delegates to the loader's containment match and returns null when no loader is set.
        return null != cityMatcher ? cityMatcher.matchCity(result, list) : null;

    }

    // 开始定位
    public void startLocating() {

        if (null != locationHelper) locationHelper.loadLocation();

    }

    // 加载城市列表
    public void loadCities(boolean sort) {

        if (null != cityMatcher) cityMatcher.loadCities(sort);

    }

    @Override
    public void release() {

        // Both parts are released, so neither one keeps its listener.
        if (null != locationHelper) locationHelper.release();

        if (null != cityMatcher) cityMatcher.release();

    }

}
