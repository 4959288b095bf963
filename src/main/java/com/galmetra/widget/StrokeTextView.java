/*
 * Keeps a second TextView, never attached to a parent, in step with this one and draws it first.
 * Its paint strokes 2 dp wide, so drawing it gives the outline, and super.onDraw fills the glyphs
 * on top. Text, size, typeface, gravity, max lines and padding are copied in onMeasure and bounds
 * in onLayout, so the two copies line up glyph for glyph.
 */
package com.galmetra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A TextView with an outline: a second, stroke-painted copy of the text is laid out the same
 * way and drawn underneath.
 */
public class StrokeTextView extends TextView {
    /**
     * Measured, laid out and drawn only by hand through this view's overrides.
     */
    private final TextView strokeText;

    public StrokeTextView(Context context) {
        super(context);
        strokeText = new TextView(context);
        Paint paint = strokeText.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        // The outline starts in this view's own text colour, so it blends in until
        // setStrokeTextColor sets another colour.
        strokeText.setTextColor(getCurrentTextColor());
    }

    /**
     * @param colorRes colour resource of the outline
     */
    public void setStrokeTextColor(int colorRes) {
        strokeText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        // The stroke view is outside the view hierarchy, so this view must be redrawn itself to
        // show the new colour.
        invalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Copying the text only when it differs avoids resetting the stroke view's text layout on
        // every measure.
        if (!TextUtils.equals(strokeText.getText(), getText())) {
            strokeText.setText(getText());
        }
        strokeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        strokeText.setTypeface(getTypeface());
        strokeText.setGravity(getGravity());
        strokeText.setMaxLines(getMaxLines());
        strokeText.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Uses the same specs as this view, so both end up the same size and break lines alike.
        strokeText.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the resulting width and height matter for drawing, because draw(canvas) paints at
        // the canvas origin, which is this view's top-left.
        strokeText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outline first, then the normal text over it; the stroke is centred on the glyph edges,
        // so the fill hides its inner half.
        strokeText.draw(canvas);
        super.onDraw(canvas);
    }
}
