// Stand-in for the outside map SDK (not served): keeps the style resource of a route line; draws nothing.
package com.kakao.vectormap.route;

import android.content.Context;

public class RouteLineStyle {
    private final int mStyleRes;

    private RouteLineStyle(int styleRes) {
        mStyleRes = styleRes;
    }

    public static RouteLineStyle from(Context context, int styleRes) {
        return new RouteLineStyle(styleRes);
    }
}
