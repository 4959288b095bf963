/*
 * Draws edge divider lines over a RelativeLayout after its children, along any mix of the four
 * sides chosen by a bit mask. Settings come from the DivideLinearLayout attribute set at
 * construction; each setter stores a value and invalidates, and dispatchDraw reads the fields on
 * every frame with one reused Paint. There is no line between children here.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmetra.App;
import com.galmetra.warmtown.R;

public class DivideRelativeLayout extends RelativeLayout {

    public static final String RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private Paint paint = new Paint();
    private float strokeWidth;
    private int divideColor;

    private int dividePadding;
    private int leftPadding;

    private int divideGravity;

    /**
     * Marker annotation used on setDivideGravity's parameter; it declares no members and carries
     * no value constraint of its own.
     */
    public @interface DivideGravity {
    }

    /**
     * Bit flags OR-ed into divideGravity; GRAVITY_LEFT | GRAVITY_RIGHT = 0x5 draws both side
     * lines.
     */
    public static final int GRAVITY_NONE = 0x0;
    public static final int GRAVITY_LEFT = 0x1;
    public static final int GRAVITY_TOP = 0x2;
    public static final int GRAVITY_RIGHT = 0x4;
    public static final int GRAVITY_BOTTOM = 0x8;

    public DivideRelativeLayout(Context context) {
        this(context, null);
    }

    public DivideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The draw flag and the attribute read are both skipped in the layout editor preview, so
        // there gravity stays GRAVITY_NONE and nothing extra is drawn.
        if (!isInEditMode()) {
            setWillNotDraw(false);
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Uses the DivideLinearLayout attribute set. Only the edge-divider attributes are read;
        // the item-divider ones are ignored.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DivideLinearLayout);

        // Gravity is assigned directly rather than through its setter, while the other values go
        // through setters, each of which invalidates.
        divideGravity = a.getInt(R.styleable.DivideLinearLayout_divideGravity, GRAVITY_NONE);
        setStrokeWidth(a.getDimension(R.styleable.DivideLinearLayout_divideWidth, getResources().getDimension(R.dimen.divider_line_width)));
        setDivideColor(a.getColor(R.styleable.DivideLinearLayout_divideColor, App.getResColor(R.color.line)));
        setDividePadding((int) a.getDimension(R.styleable.DivideLinearLayout_dividePadding, 0));
        setLeftPadding((int) a.getDimension(R.styleable.DivideLinearLayout_leftPadding, 0));


        a.recycle();
    }

    /**
     * Returns the colour of a referenced resource; when the lookup hands back defValue unchanged,
     * no resource was referenced and the attribute is read as a raw int.
     */
    private int getAttrColorOrInt(AttributeSet attrs, String attr, int defValue) {
        int resId = attrs.getAttributeResourceValue(RES_AUTO_NAMESPACE, attr, defValue);
        if (defValue == resId) {
            return attrs.getAttributeIntValue(RES_AUTO_NAMESPACE, attr, defValue);
        }
        return getResources().getColor(resId);
    }


    public void setDivideGravity(@DivideGravity int divideGravity) {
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

    private void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are drawn after the children so they appear on top of them.
        super.dispatchDraw(canvas);
        drawDividers(canvas);
    }

    /**
     * draw divider when draw
     *
     * @param canvas Canvas
     */
    private void drawDividers(Canvas canvas) {
        // Each side is on when its bit is already in the mask, since OR-ing it in then changes
        // nothing; 0x5 turns on left and right only.
        boolean left = (divideGravity == (divideGravity | GRAVITY_LEFT));
        boolean top = (divideGravity == (divideGravity | GRAVITY_TOP));
        boolean right = (divideGravity == (divideGravity | GRAVITY_RIGHT));
        boolean bottom = (divideGravity == (divideGravity | GRAVITY_BOTTOM));
        drawDividerLines(canvas, left, top, right, bottom);
    }

    private void drawDividerLines(Canvas canvas, boolean left, boolean top, boolean right, boolean bottom) {
        // Reset clears any earlier paint state before the colour and width are applied.
        paint.reset();
        paint.setColor(divideColor);

        int w = getWidth();
        int h = getHeight();
        //绘制直线线宽的一半，相当于正常线宽的一半
        float strokeHalfWidth = strokeWidth / 2;

        paint.setStrokeWidth(strokeWidth);
        if (left) {
            // With strokeWidth 2, height 80 and padding 8, the left line sits at x = 1 from y = 8
            // to 72, so the whole stroke stays inside the view.
            canvas.drawLine(strokeHalfWidth, dividePadding, strokeHalfWidth, h - dividePadding, paint);
        }

        if (top) {
            canvas.drawLine(dividePadding, strokeHalfWidth, w - dividePadding, strokeHalfWidth, paint);
        }

        if (right) {
            canvas.drawLine(w - strokeHalfWidth, dividePadding, w - strokeHalfWidth, h - dividePadding, paint);
        }

        if (bottom) {
            // Only the bottom line adds leftPadding, indenting its start beyond dividePadding.
            canvas.drawLine(dividePadding + leftPadding, h - strokeHalfWidth, w - dividePadding, h - strokeHalfWidth, paint);
        }
    }
}
