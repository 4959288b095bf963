/*
 * Supplies a guide overlay with a text bubble placed above its target, start-aligned and offset by
 * 10 horizontally and 30 vertically. createView inflates the layout and writes the given text into
 * guide_txt only when it is non-empty.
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
public class GuideComponent1 implements Component {
    /**
     * Null or empty text keeps whatever text the layout defines.
     */
    private String text;

    public GuideComponent1(  String text) {
        this.text = text;
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        // Inflated without a parent, so the root's layout_ attributes are not applied.
        View root = layoutInflater.inflate(R.layout.layer_guide_component_1,null);
        TextView describeTv = root.findViewById(R.id.guide_txt);
        if(!TextUtils.isEmpty(text)) {
            describeTv.setText(text);
        }
        return root;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_START;
    }

    @Override
    public int getXOffset() {
        return 10;
    }

    @Override
    public int getYOffset() {
        return 30;
    }

}
