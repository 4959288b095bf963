/*
 * Supplies a guide overlay with a text bubble anchored to the left of its target, start-aligned
 * and offset by 100 horizontally and 20 vertically. The given text replaces guide_txt's content
 * only when it is non-empty.
 */
package com.galmetra.ui.component;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmetra.warmtown.R;
import com.galmetra.widget.guideview.Component;

/**
 * GUIDE提示文字
 */
public class GuideComponent2 implements Component {
    private String text;

    public GuideComponent2(String text) {
        this.text = text;
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        // No parent, so the root's layout_ attributes are dropped. Differs from GuideComponent1
        // only in layout, anchor and offsets.
        View root = layoutInflater.inflate(R.layout.layer_guide_component_2, null);
        TextView describeTv = root.findViewById(R.id.guide_txt);
        // With null or empty text, the layout's own text stays in place.
        if (!TextUtils.isEmpty(text)) {
            describeTv.setText(text);
        }
        return root;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_LEFT;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_START;
    }

    @Override
    public int getXOffset() {
        return 100;
    }

    @Override
    public int getYOffset() {
        return 20;
    }

}
