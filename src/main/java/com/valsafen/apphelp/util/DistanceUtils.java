/*
 * Computes the great-circle distance in kilometres between two latitude/longitude points given in
 * degrees, using the haversine formula. Also turns a distance in kilometres into a short label in
 * metres or kilometres.
 */
package com.valsafen.apphelp.util;

public class DistanceUtils {

    public static double calculateDistance(double startLatitude, double startLongitude,
            double endLatitude, double endLongitude) throws Exception {
        return haversineDistance(startLatitude, startLongitude, endLatitude, endLongitude);
    }

    /**
     * Input is in kilometres. Up to 1 km it shows whole metres (0.4567 gives 456), below 10 km one
     * decimal place (3.46 gives 3.5), and otherwise a rounded integer. Negative input gives a
     * fixed unknown label.
     */
    public static String formatDistance(double distance) {
        if (distance < 0) {
            return "未知距离";
        }
        if (distance <= 1) {
            return (int) (distance * 1000) + "米";
        }
        if (distance < 10) {
            return ((double) Math.round(distance * 10)) / 10 + "公里";
        }
        return Math.round(distance) + "公里";
    }

    // 地球半径
    private static final double EARTH_RADIUS = 6378.137;

    // 转化为弧度
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    private static double haversineDistance(double latitude1, double longitude1, double latitude2,
            double longitude2) throws Exception {
        double radLatitude1 = toRadians(latitude1);
        double radLatitude2 = toRadians(latitude2);
        double differenceLatitude = radLatitude1 - radLatitude2;
        double differenceLongitude = toRadians(longitude1) - toRadians(longitude2);
        // The haversine term 2·asin(sqrt(sin²(Δφ/2) + cosφ1·cosφ2·sin²(Δλ/2))) is the central
        // angle in radians, and multiplying it by the equatorial radius gives kilometres.
        double distance = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(differenceLatitude / 2), 2)
                + Math.cos(radLatitude1) * Math.cos(radLatitude2) * Math.pow(
                Math.sin(differenceLongitude / 2), 2)));
        distance = distance * EARTH_RADIUS;
        return distance;
    }
}
