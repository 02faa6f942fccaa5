/*
 * A RouteOverlay for biking route lines; only the line type is fixed here.
 */
package com.gardedor.define.help.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

public class BikingRouteOverlay extends RouteOverlay<BikingRouteLine> {

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
