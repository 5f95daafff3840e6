// Stand-in for the outside map SDK (not served): keeps the segments of one route line; draws nothing.
package com.kakao.vectormap.route;

import java.util.ArrayList;
import java.util.List;

public class RouteLineOptions {
    private final List<RouteLineSegment> mSegments;

    private RouteLineOptions(List<RouteLineSegment> segments) {
        mSegments = new ArrayList<>(segments);
    }

    public static RouteLineOptions from(List<RouteLineSegment> segments) {
        return new RouteLineOptions(segments);
    }
}
