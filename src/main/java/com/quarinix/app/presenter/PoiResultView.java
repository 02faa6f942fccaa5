/*
 * Receives nearby search results with the coordinates they were searched around.
 */
package com.quarinix.app.presenter;

import com.baidu.mapapi.search.poi.PoiResult;

public interface PoiResultView {

    void onPoiResult(double latitude, double longitude, PoiResult result);
}
