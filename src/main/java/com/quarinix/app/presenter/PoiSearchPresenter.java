/*
 * Runs nearby point-of-interest searches through the Baidu map SDK and hands each result, with the
 * search centre, to a PoiResultView. The PoiSearch instance is created once, registers this object
 * as its result listener, and is destroyed on release. searchNearby stores the centre in fields,
 * and onGetPoiResult reads them back when the SDK answers.
 */
package com.quarinix.app.presenter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.gardedor.define.base2.BasePresenter;

/**
 * BaiDu POI searcher
 */
public final class PoiSearchPresenter extends BasePresenter<PoiResultView> implements OnGetPoiSearchResultListener, SearchView {

    private final String tag = PoiSearchPresenter.class.getSimpleName();

    private final PoiSearch poiSearch;
    /**
     * These fields hold the centre of the latest search. If a second search starts before the
     * first answers, the first result is reported with the second centre.
     */
    private double latitude;
    private double longitude;

    public PoiSearchPresenter(PoiResultView listener) {
        super(listener);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * @param key   search key
     * @param range search radius
     * @param page  page capacity
     */
    public void searchNearby(String key, int range, double latitude, double longitude, int page) {

        this.latitude  = latitude;
        this.longitude = longitude;

        PoiNearbySearchOption searchOption = new PoiNearbySearchOption();
        searchOption.keyword(key);
        searchOption.radius(range);
        // page sets how many results one page holds, not which page is fetched.
        searchOption.pageCapacity(page);
        searchOption.location(new LatLng(latitude, longitude));

        poiSearch.searchNearby(searchOption);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {

        if (getListener() != null) {
            getListener().onPoiResult(this.latitude, this.longitude, result);
        }
    }

    @Override
    public void release() {
        super.release();
        // The SDK object is destroyed after the base release.
        poiSearch.destroy();
    }

    /**
     * Detail and indoor results are not used by this presenter.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
