/*
 * Extends the Baidu map PoiInfo with a distance to the user and a display text, and sorts
 * instances nearest first.
 */
package com.gardedor.define.bean;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiInfoWithDistance extends PoiInfo implements Comparable<PoiInfoWithDistance> {
    /**
     * 与我的距离，负值表示未知距离
     */
    private double distance2Me;

    public String distanceText;

    @Override
    public int compareTo(PoiInfoWithDistance another) {
        // Unknown distances, which are below zero, sort last: for example, -1 against 50 returns
        // 1, while 20 against 50 falls through to Double.compare and returns -1.
        if (distance2Me < 0 && another.distance2Me >= 0) {
            return 1;
        } else if (distance2Me >= 0 && another.distance2Me < 0) {
            return -1;
        } else {
            return Double.compare(distance2Me, another.distance2Me);
        }
    }

    public double getDistance2Me() {
        return distance2Me;
    }

    public void setDistance2Me(double distance2Me) {
        this.distance2Me = distance2Me;
    }
}
