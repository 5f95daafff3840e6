// Stand-in for the outside map SDK (not served): keeps a route segment's points and style; draws nothing.
package com.kakao.vectormap.route;

import com.kakao.vectormap.LatLng;

public class RouteLineSegment {
    private final LatLng[] mPoints;
    private final RouteLineStyle mStyle;

    private RouteLineSegment(LatLng[] points, RouteLineStyle style) {
        mPoints = points.clone();
        mStyle = style;
    }

    public static RouteLineSegment from(LatLng[] points, RouteLineStyle style) {
        return new RouteLineSegment(points, style);
    }
}
