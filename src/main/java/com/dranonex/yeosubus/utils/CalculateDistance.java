package com.dranonex.yeosubus.utils;

public class CalculateDistance {
    // 지구 반지름 (km)
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle (haversine) distance between two points in degrees. unit 0 is kilometres, the
     * only unit the callers use; they multiply by 1000 for metres.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, int unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
