// Stand-in for the outside map SDK (not served): keeps whether the compass is shown; draws nothing.
package com.kakao.vectormap;

public class Compass {
    private boolean mShown = false;

    Compass() {
    }

    public void show() {
        mShown = true;
    }
}
