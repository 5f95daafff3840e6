// Stand-in for the outside map SDK (not served): a route line added to a layer, kept with its options;
// draws nothing.
package com.kakao.vectormap.route;

public class RouteLine {
    private final RouteLineOptions mOptions;

    RouteLine(RouteLineOptions options) {
        mOptions = options;
    }
}
