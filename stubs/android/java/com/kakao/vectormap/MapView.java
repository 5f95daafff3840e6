// Stand-in for the outside map SDK (not served): an empty FrameLayout that makes the map object and
// reports it ready; it draws no map.
package com.kakao.vectormap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private MapLifeCycleCallback mLifeCycleCallback;
    private KakaoMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(MapLifeCycleCallback lifeCycleCallback, KakaoMapReadyCallback readyCallback) {
        mLifeCycleCallback = lifeCycleCallback;
        mMap = new KakaoMap();
        // Nothing to load; like a real map, readiness is reported later on the main thread.
        post(() -> readyCallback.onMapReady(mMap));
    }

    // The map made by start(), null before it; for tests.
    public KakaoMap getMap() {
        return mMap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLifeCycleCallback != null) mLifeCycleCallback.onMapDestroy();
    }
}
