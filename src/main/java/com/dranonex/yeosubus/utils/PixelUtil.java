package com.dranonex.yeosubus.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

// converts dp to real pixels, according to the screen density
// needs the resources to read the display metrics

public class PixelUtil {

    /**
     * Scales by screen density, and the cast truncates: 3dp at density 1.5 is 4.5, giving 4.
     */
    public static int dpToPx(float dp, Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                metrics
        );
    }

    //dip나 dp 제거용
    public static float dipOrDpToFloat(String str) {
        // Strips "dp" if present, otherwise "dip": "12dp" gives 12. Any other suffix throws
        // NumberFormatException.
        return Float.parseFloat((str.contains("dp")) ? str.replace("dp", "") : str.replace("dip", ""));
    }

    // 정확하지 않음.
    public static int getRelativeTop(View myView) {
        Rect rect = new Rect();
        myView.getGlobalVisibleRect(rect);
        return rect.top;

    }

    /**
     * Sums left offsets up to the content view. The view must sit inside android.R.id.content, or
     * the walk reaches a parent that is not a View and the cast throws.
     */
    public static int getRelativeLeft(View myView) {
        if (myView.getId() == android.R.id.content)
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
}
