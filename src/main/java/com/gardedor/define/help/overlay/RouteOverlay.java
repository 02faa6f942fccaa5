/*
 * Holds a map and a route line set by setData. addToMap draws a polyline and markers from that
 * line, zoomToSpan fits the map to the same points, and onMarkerClick recognises what addToMap
 * added. setData must come before the other calls; with no line, addToMap draws nothing and
 * zoomToSpan has no points.
 */
package com.gardedor.define.help.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.gardedor.define.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one route on a map: a line through its steps' way points, and markers at its start and
 * its end. The walking, biking, transit and driving overlays differ only in the line they take.
 */
public abstract class RouteOverlay<L extends RouteLine<? extends RouteStep>> implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    /**
     * Filled by addToMap with what it placed on the map and read by onMarkerClick to recognise
     * this route's markers.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    private L routeLine;

    protected RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(L routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * Joins every step's way points in step order; a missing step list or step without way points
     * adds nothing, so the result can be empty.
     */
    private List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        if (routeLine != null && routeLine.getAllStep() != null) {
            for (RouteStep step : routeLine.getAllStep()) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        return points;
    }

    public void addToMap() {
        // Only the list is cleared here; it is rebuilt from what this call adds.
        overlays.clear();
        List<LatLng> points = getPoints();
        // A line needs at least two points, so a route with one point or none gets only its
        // markers.
        if (points.size() > 1) {
            overlays.add(baiduMap.addOverlay(new PolylineOptions().points(points)));
        }
        // The start marker is added only when the line, its starting node and that node's location
        // all exist; the end marker below follows the same rule.
        if (routeLine != null && routeLine.getStarting() != null && routeLine.getStarting().getLocation() != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStarting().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_bright_red))));
        }
        if (routeLine != null && routeLine.getTerminal() != null && routeLine.getTerminal().getLocation() != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_sea_blue))));
        }
    }

    /**
     * Fits the map to the whole route.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Includes every way point, so the bounds cover the whole drawn line, not just the start
        // and end.
        for (LatLng point : getPoints()) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        // When build gives no bounds, the map status is left unchanged.
        if (bounds != null) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /**
     * Takes the clicks on the route's own markers.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true only for markers added by addToMap, which consumes those clicks; other
        // markers return false.
        return overlays.contains(marker);
    }
}
