// Stand-in for the outside map SDK (not served): the points a label moves along; nothing is animated.
package com.kakao.vectormap.label;

import com.kakao.vectormap.LatLng;

public class PathOptions {
    private final LatLng[] mPoints;

    private PathOptions(LatLng[] points) {
        mPoints = points;
    }

    public static PathOptions fromPath(LatLng from, LatLng to) {
        return new PathOptions(new LatLng[] {from, to});
    }

    LatLng getLastPoint() {
        return mPoints[mPoints.length - 1];
    }
}
