// Stand-in for the outside map SDK (not served): a plain coordinate; draws nothing.
package com.kakao.vectormap;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    private LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLng from(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }
}
