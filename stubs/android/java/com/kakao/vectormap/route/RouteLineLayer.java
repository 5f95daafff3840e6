// Stand-in for the outside map SDK (not served): keeps the route lines added to it; draws nothing.
package com.kakao.vectormap.route;

import java.util.ArrayList;
import java.util.List;

public class RouteLineLayer {
    private final List<RouteLine> mRouteLines = new ArrayList<>();

    RouteLineLayer() {
    }

    public RouteLine addRouteLine(RouteLineOptions options) {
        RouteLine routeLine = new RouteLine(options);
        mRouteLines.add(routeLine);
        return routeLine;
    }
}
