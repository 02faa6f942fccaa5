// Stand-in for the Baidu map SDK's Marker (not served): an icon at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private static int count;

    private final String id = "marker" + (++count);
    private final String title;
    private final BitmapDescriptor icon;
    private final LatLng position;

    Marker(String title, BitmapDescriptor icon, LatLng position) {
        this.title = title;
        this.icon = icon;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
