// Stand-in for the outside map SDK (not served): makes the camera moves; nothing is drawn.
package com.kakao.vectormap.camera;

import com.kakao.vectormap.LatLng;

public class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    // A move that brings all points into view, padding in pixels.
    public static CameraUpdate fitMapPoints(LatLng[] points, int padding) {
        return new CameraUpdate(points, padding);
    }
}
