// Stand-in for the outside map SDK (not served): keeps the labels added to it by id; draws nothing.
package com.kakao.vectormap.label;

import java.util.HashMap;
import java.util.Map;

public class LabelLayer {
    private final Map<String, Label> mLabels = new HashMap<>();

    LabelLayer() {
    }

    public Label addLabel(LabelOptions options) {
        Label label = new Label(options);
        mLabels.put(label.getLabelId(), label);
        return label;
    }

    // null when no label has this id.
    public Label getLabel(String labelId) {
        return mLabels.get(labelId);
    }
}
