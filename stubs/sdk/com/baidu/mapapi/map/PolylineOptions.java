// Stand-in for the Baidu map SDK's PolylineOptions (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<>();

    /**
     * Any count of points is accepted here, while Baidu's own method throws on fewer than two.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    @Override
    Overlay getOverlay() {
        return new Polyline(points);
    }
}
