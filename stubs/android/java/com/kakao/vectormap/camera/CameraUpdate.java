// Stand-in for the outside map SDK (not served): a camera move kept as the points to fit and the padding;
// nothing is drawn.
package com.kakao.vectormap.camera;

import com.kakao.vectormap.LatLng;

public class CameraUpdate {
    private final LatLng[] mPoints;
    private final int mPadding;

    CameraUpdate(LatLng[] points, int padding) {
        mPoints = points.clone();
        mPadding = padding;
    }
}
