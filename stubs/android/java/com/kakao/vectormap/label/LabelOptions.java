// Stand-in for the outside map SDK (not served): what a new label starts with (id, position, styles,
// rank, visibility); draws nothing.
package com.kakao.vectormap.label;

import com.kakao.vectormap.LatLng;

public class LabelOptions {
    final String mLabelId;
    final LatLng mPosition;
    LabelStyles mStyles;
    int mRank = 0;
    boolean mVisible = true;

    private LabelOptions(String labelId, LatLng position) {
        mLabelId = labelId;
        mPosition = position;
    }

    public static LabelOptions from(String labelId, LatLng position) {
        return new LabelOptions(labelId, position);
    }

    public LabelOptions setStyles(LabelStyles styles) {
        mStyles = styles;
        return this;
    }

    public LabelOptions setStyles(LabelStyle style) {
        return setStyles(LabelStyles.from(style));
    }

    public LabelOptions setStyles(int drawableRes) {
        return setStyles(LabelStyle.from(drawableRes));
    }

    // Labels of higher rank are drawn over those of lower rank.
    public LabelOptions setRank(int rank) {
        mRank = rank;
        return this;
    }

    public LabelOptions setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
