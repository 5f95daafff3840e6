// Stand-in for the outside map SDK (not served): keeps a label's image (drawable or bitmap) and anchor;
// draws nothing.
package com.kakao.vectormap.label;

import android.graphics.Bitmap;

public class LabelStyle {
    private final int mDrawableRes;
    private final Bitmap mBitmap;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 0.5f;

    private LabelStyle(int drawableRes, Bitmap bitmap) {
        mDrawableRes = drawableRes;
        mBitmap = bitmap;
    }

    public static LabelStyle from(int drawableRes) {
        return new LabelStyle(drawableRes, null);
    }

    public static LabelStyle from(Bitmap bitmap) {
        return new LabelStyle(0, bitmap);
    }

    // The point of the image (0..1 of its width and height) that sits on the label's position.
    public LabelStyle setAnchorPoint(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }
}
