// Stand-in for the Baidu search SDK's BikingRouteResult (not served).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BikingRouteResult extends SearchResult {

    private List<BikingRouteLine> routeLines;

    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }

    void setRouteLines(List<BikingRouteLine> routeLines) {
        this.routeLines = routeLines;
        error = routeLines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }
}
