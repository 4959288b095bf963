/*
 * Supplies a fixed guide overlay view anchored to the right of its target. It is start-aligned,
 * offset by 10 horizontally and not at all vertically. It takes no text, so everything shown comes
 * from its layout.
 */
package com.galmetra.ui.component;

import android.view.LayoutInflater;
import android.view.View;

import com.galmetra.warmtown.R;
import com.galmetra.widget.guideview.Component;

/**
 * GUIDE提示文字
 */
public class GuideComponent3 implements Component {

    public GuideComponent3() {
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        // No parent, so the root's layout_ attributes are dropped.
        return layoutInflater.inflate(R.layout.layer_guide_component_3, null);
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_RIGHT;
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
        return 0;
    }

}
