// Stand-in for the outside map SDK (not served): keeps the managers, the click listeners and the last
// camera move; draws nothing. performMapClick/performLabelClick stand for the touches a renderer would report.
package com.kakao.vectormap;

import android.graphics.PointF;

import com.kakao.vectormap.camera.CameraAnimation;
import com.kakao.vectormap.camera.CameraUpdate;
import com.kakao.vectormap.label.Label;
import com.kakao.vectormap.label.LabelLayer;
import com.kakao.vectormap.label.LabelManager;
import com.kakao.vectormap.label.TrackingManager;
import com.kakao.vectormap.route.RouteLineManager;

public class KakaoMap {
    public interface OnMapClickListener {
        void onMapClicked(KakaoMap map, LatLng pos, PointF point, Poi poi);
    }

    public interface OnLabelClickListener {
        boolean onLabelClicked(KakaoMap map, LabelLayer layer, Label label);
    }

    private final Compass mCompass = new Compass();
    private final ScaleBar mScaleBar = new ScaleBar();
    private final LabelManager mLabelManager = new LabelManager();
    private final RouteLineManager mRouteLineManager = new RouteLineManager();
    private final TrackingManager mTrackingManager = new TrackingManager();
    private OnMapClickListener mMapClickListener;
    private OnLabelClickListener mLabelClickListener;
    private CameraUpdate mCameraUpdate;
    private CameraAnimation mCameraAnimation;

    KakaoMap() {
    }

    public Compass getCompass() {
        return mCompass;
    }

    public ScaleBar getScaleBar() {
        return mScaleBar;
    }

    public LabelManager getLabelManager() {
        return mLabelManager;
    }

    public RouteLineManager getRouteLineManager() {
        return mRouteLineManager;
    }

    public TrackingManager getTrackingManager() {
        return mTrackingManager;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mLabelClickListener = listener;
    }

    public void moveCamera(CameraUpdate update, CameraAnimation animation) {
        mCameraUpdate = update;
        mCameraAnimation = animation;
    }

    // A tap on the map where there is no label.
    public void performMapClick(LatLng pos) {
        if (mMapClickListener != null) mMapClickListener.onMapClicked(this, pos, new PointF(), null);
    }

    // A tap on a label; returns whether the listener handled it.
    public boolean performLabelClick(Label label) {
        if (mLabelClickListener == null) return false;
        return mLabelClickListener.onLabelClicked(this, mLabelManager.getLayer(), label);
    }
}
