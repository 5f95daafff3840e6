// Stand-in for the outside map SDK (not served): called once the map object exists; nothing is rendered.
package com.kakao.vectormap;

public abstract class KakaoMapReadyCallback {
    public abstract void onMapReady(KakaoMap map);

    // Where the map opens; null leaves it to the map.
    public LatLng getPosition() {
        return null;
    }

    // The opening zoom level; -1 leaves it to the map.
    public int getZoomLevel() {
        return -1;
    }
}
