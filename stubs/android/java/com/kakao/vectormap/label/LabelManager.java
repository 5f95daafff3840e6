// Stand-in for the outside map SDK (not served): holds the map's one label layer; draws nothing.
package com.kakao.vectormap.label;

public class LabelManager {
    private final LabelLayer mLayer = new LabelLayer();

    public LabelManager() {
    }

    public LabelLayer getLayer() {
        return mLayer;
    }
}
