// Stand-in for the outside map SDK (not served): keeps a label's id, position, visibility, pixel offset,
// rank, styles and the labels that share its transform; draws nothing.
package com.kakao.vectormap.label;

import com.kakao.vectormap.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Label {
    private final String mLabelId;
    private final LabelStyles mStyles;
    private final int mRank;
    private final List<Label> mSharedLabels = new ArrayList<>();
    private LatLng mPosition;
    private boolean mVisible;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    Label(LabelOptions options) {
        mLabelId = options.mLabelId;
        mPosition = options.mPosition;
        mStyles = options.mStyles;
        mRank = options.mRank;
        mVisible = options.mVisible;
    }

    public String getLabelId() {
        return mLabelId;
    }

    public void show() {
        mVisible = true;
    }

    public void hide() {
        mVisible = false;
    }

    public boolean isShow() {
        return mVisible;
    }

    // The given label moves whenever this one moves.
    public void addShareTransform(Label label) {
        if (label != this && !mSharedLabels.contains(label)) mSharedLabels.add(label);
    }

    // Screen offset in pixels from the label's position.
    public void changePixelOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    // Nothing is animated here: the label goes straight to the path's last point.
    public void moveOnPath(PathOptions path, boolean animate) {
        moveTo(path.getLastPoint());
    }

    private void moveTo(LatLng pos) {
        // The same point object means this label has been moved already (labels sharing each other).
        if (mPosition == pos) return;
        mPosition = pos;
        for (Label label : mSharedLabels) label.moveTo(pos);
    }
}
