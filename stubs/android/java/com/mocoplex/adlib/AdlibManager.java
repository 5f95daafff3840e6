// Stand-in for the outside ad SDK (not served): keeps the key and the container id; shows no ads.
package com.mocoplex.adlib;

import android.app.Activity;

public class AdlibManager {
    private final String mKey;
    private int mContainerId;

    public AdlibManager(String key) {
        mKey = key;
    }

    // No ads are loaded, so the screen's life cycle steps need no work here.
    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    // The view id where ads would go; left empty.
    public void setAdsContainer(int containerId) {
        mContainerId = containerId;
    }
}
