// Stand-in for the outside map SDK (not served): keeps the scale bar's place and shown state; draws nothing.
package com.kakao.vectormap;

public class ScaleBar {
    private int mAlignment;
    private float mX;
    private float mY;
    private boolean mShown = false;

    ScaleBar() {
    }

    public void setPosition(int alignment, float x, float y) {
        mAlignment = alignment;
        mX = x;
        mY = y;
    }

    public void show() {
        mShown = true;
    }
}
