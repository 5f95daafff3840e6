// Stand-in for the outside map SDK (not served): the map view's life cycle callback; nothing is rendered.
package com.kakao.vectormap;

public abstract class MapLifeCycleCallback {
    public void onMapResumed() {
    }

    public void onMapPaused() {
    }

    public abstract void onMapDestroy();

    public abstract void onMapError(Exception error);
}
