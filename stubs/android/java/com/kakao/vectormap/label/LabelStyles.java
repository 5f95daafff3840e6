// Stand-in for the outside map SDK (not served): keeps the styles of one label; draws nothing.
package com.kakao.vectormap.label;

public class LabelStyles {
    private final LabelStyle[] mStyles;

    private LabelStyles(LabelStyle[] styles) {
        mStyles = styles;
    }

    public static LabelStyles from(LabelStyle... styles) {
        return new LabelStyles(styles.clone());
    }
}
