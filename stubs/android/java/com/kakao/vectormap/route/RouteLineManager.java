// Stand-in for the outside map SDK (not served): holds the map's one route line layer; draws nothing.
package com.kakao.vectormap.route;

public class RouteLineManager {
    private final RouteLineLayer mLayer = new RouteLineLayer();

    public RouteLineManager() {
    }

    public RouteLineLayer getLayer() {
        return mLayer;
    }
}
