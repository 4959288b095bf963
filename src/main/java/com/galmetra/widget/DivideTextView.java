/*
 * Draws optional divider lines along the edges of a text view, on top of the text. dispatchDraw
 * lets the TextView draw first and then calls drawDividers, which reads the divideGravity bit mask
 * and passes one flag per side to drawSides. Every line shares one color and stroke width. Lines
 * are inset by dividePadding at both ends, and the bottom line's start is moved in further by
 * leftPadding. Each setter stores its value and invalidates, so the next frame uses it.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galmetra.warmtown.R;

public class DivideTextView extends TextView {
    /**
     * Side flags are separate bits and can be OR-ed together: 10 (TOP | BOTTOM) draws the top and
     * bottom lines, while GRAVITY_NONE draws nothing.
     */
    public static final int GRAVITY_NONE = 0;
    public static final int GRAVITY_LEFT = 1;
    public static final int GRAVITY_TOP = 2;
    public static final int GRAVITY_RIGHT = 4;
    public static final int GRAVITY_BOTTOM = 8;
    public static final String RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    /**
     * One paint is reused on every draw; drawSides resets it each time and then sets only the
     * color and the width.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dividePadding;

    private int leftPadding;

    private int divideColor;

    private float strokeWidth;

    private int divideGravity;

    public DivideTextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        // The layout preview skips styled attributes, so every field keeps its Java default;
        // gravity 0 then draws no line.
        if(!isInEditMode()) {
            initAttributes(context, set);
        }
    }

    public DivideTextView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public DivideTextView(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet set) {
        Resources res = getResources();
        // Attributes come from the DivideLinearLayout styleable, so the same XML attribute names
        // work here; the width and color fall back to app resources, and both paddings fall back
        // to 0.
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.DivideLinearLayout);
        setDivideGravity(a.getInt(R.styleable.DivideLinearLayout_divideGravity, GRAVITY_NONE));
        setStrokeWidth(a.getDimension(R.styleable.DivideLinearLayout_divideWidth, res.getDimension(R.dimen.divider_line_width)));
        setDivideColor(a.getColor(R.styleable.DivideLinearLayout_divideColor, res.getColor(R.color.line)));
        // Dimensions are truncated to whole pixels, so a padding of 7.8px becomes 7.
        setDividePadding(((int) a.getDimension(R.styleable.DivideLinearLayout_dividePadding, 0)));
        setLeftPadding(((int) a.getDimension(R.styleable.DivideLinearLayout_leftPadding, 0)));
        a.recycle();
    }

    private void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
        invalidate();
    }

    public void setDivideGravity(int divideGravity) {
        this.divideGravity = divideGravity;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setDivideColor(int divideColor) {
        this.divideColor = divideColor;
        invalidate();
    }

    public void setDividePadding(int dividePadding) {
        this.dividePadding = dividePadding;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawDividers(canvas);
    }

    private void drawDividers(Canvas canvas) {
        // A side is on when OR-ing its bit changes nothing, meaning the bit is already set: with
        // gravity 10, 10 | 2 == 10 turns top on, but 10 | 1 == 11 leaves left off.
        boolean left = (divideGravity | GRAVITY_LEFT) == divideGravity;
        boolean top = (divideGravity | GRAVITY_TOP) == divideGravity;
        boolean right = (divideGravity | GRAVITY_RIGHT) == divideGravity;
        boolean bottom = (divideGravity | GRAVITY_BOTTOM) == divideGravity;
        drawSides(canvas, left, top, right, bottom);
    }

    private void drawSides(Canvas canvas, boolean left, boolean top, boolean right, boolean bottom) {
        paint.reset();
        paint.setColor(divideColor);
        int width = getWidth();
        int height = getHeight();
        // A stroke is centred on its line, so drawing half a stroke in from the edge keeps the
        // whole line inside the view: with width 2 on a 100px view, the right line sits at x=99
        // and covers 98 to 100.
        float gap = strokeWidth / 2;
        paint.setStrokeWidth(strokeWidth);
        if (left) {
            canvas.drawLine(gap, dividePadding, gap, height - dividePadding, paint);
        }
        if (top) {
            canvas.drawLine(dividePadding, gap, width - dividePadding, gap, paint);
        }

        if (right) {
            canvas.drawLine(width - gap, dividePadding, width - gap, height - dividePadding, paint);
        }
        if (bottom) {
            // Only the bottom line adds leftPadding to its start, so it can begin further right
            // than the other lines, for example after a leading icon.
            canvas.drawLine(dividePadding + leftPadding, height - gap, width - dividePadding, height - gap, paint);
        }
    }
}
