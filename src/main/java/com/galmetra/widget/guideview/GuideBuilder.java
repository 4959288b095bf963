package com.galmetra.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a Guide highlights and shows around it.
 */
public class GuideBuilder {
    /** setHighlightStyle: a rounded rectangle or a circle around the target. */
    public static final int STYLE_ROUND_RECT = 0;
    public static final int STYLE_CIRCLE = 1;

    View target;
    int maskAlpha = 150;
    int highlightPadding;
    int highlightCorner;
    int highlightStyle = STYLE_ROUND_RECT;
    final List<Component> components = new ArrayList<>();
    OnVisibilityChangedListener listener;

    public GuideBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    /** 0 (clear) to 255 (black). */
    public GuideBuilder setMaskAlpha(int alpha) {
        maskAlpha = alpha;
        return this;
    }

    /** In dp, added around the target. */
    public GuideBuilder setHighlightPadding(int padding) {
        highlightPadding = padding;
        return this;
    }

    /** Corner radius in dp. */
    public GuideBuilder setHighlightCorner(int corner) {
        highlightCorner = corner;
        return this;
    }

    public GuideBuilder setHighlightStyle(int style) {
        highlightStyle = style;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide build() {
        return new Guide(this);
    }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismissed();
    }
}
