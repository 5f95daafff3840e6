// Stand-in for the outside map SDK (not served): keeps the label the camera would follow; no camera moves.
package com.kakao.vectormap.label;

public class TrackingManager {
    private Label mTrackingLabel;

    public TrackingManager() {
    }

    public void startTracking(Label label) {
        mTrackingLabel = label;
    }

    public void stopTracking() {
        mTrackingLabel = null;
    }
}
