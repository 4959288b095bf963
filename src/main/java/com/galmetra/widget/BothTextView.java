/*
 * Text view that draws an extra right-hand string on top of what the superclass draws,
 * right-aligned with a padding and vertically centred. The constructor reads the right text, its
 * size, color, padding and a bothDefault flag from XML attributes. On each draw, setTextValue
 * rebuilds rightPaint from either the main paint's color and size or the right-side settings, and
 * then onDraw places the string.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galmetra.control.util.UnitUtils;
import com.galmetra.warmtown.R;

public class BothTextView extends DivideTextView {

    private static final int defaultTextSize = 15;
    private static final int noResId = -1;
    private String rightText;
    private Paint rightPaint;
    private int rightTextColor;
    private int rightTextSize;
    private float rightPadding;
    private boolean bothDefault;

    public BothTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothTextView(Context context) {
        this(context, null, 0);
    }


    public BothTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor, no paint or attributes are set up.
        if (isInEditMode()) {
            return;
        }
        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BothTextView);
        setRigthTextSize(typedArray.getDimensionPixelSize(R.styleable.BothTextView_rightTextSize, UnitUtils.spToPx(context, defaultTextSize)));
        setRightTextColor(typedArray.getColorStateList(R.styleable.BothTextView_rightTextColor));
        // This overload stores the color, black by default, that is used when bothDefault is
        // false.
        setRightTextColor(typedArray.getColor(R.styleable.BothTextView_rightTextColor, Color.BLACK));
        setRightPadding(typedArray.getDimension(R.styleable.BothTextView_rightPadding, UnitUtils.dpToPx(context, 10)));
        // A missing rightText attribute yields noResId, which setRightText(int) skips, leaving
        // rightText null so nothing extra is drawn.
        setRightText(typedArray.getResourceId(R.styleable.BothTextView_rightText, noResId));
        // bothDefault defaults to true, so the right text follows the main paint's color and size
        // unless the attribute turns it off.
        setBothDefault(typedArray.getBoolean(R.styleable.BothTextView_bothDefault, true));
        typedArray.recycle();

    }

    public void setRightPadding(float rightPadding) {
        // A fixed 10dp is added to the given value, so the 10dp XML default ends up 20dp from the
        // right edge.
        this.rightPadding = rightPadding + UnitUtils.dpToPx(getContext(), 10);
    }


    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        invalidate();
    }


    public void setRightTextColor(ColorStateList rightTextColor) {
    }

    public void setRigthTextSize(int rightTextSize) {
        // There is no invalidate here; the size takes effect at the next draw, and only when
        // bothDefault is false.
        this.rightTextSize = rightTextSize;
    }

    public void setRightText(int rightText) {
        if (noResId != rightText) {
            this.rightText = getContext().getString(rightText);
            invalidate();
        }
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        invalidate();
    }

    public void setBothDefault(boolean bothDefault) {
        this.bothDefault = bothDefault;
    }

    public String getRightText() {
        return rightText;
    }

    /**
     * 设置右侧文字画笔：both 为 true 时沿用主文字的颜色和字号，否则用右侧文字自己的
     */
    public void setTextValue(boolean both) {
        TextPaint paint = getPaint();
        // reset also clears alignment and antialiasing, which is why onDraw sets them again after
        // each call.
        rightPaint.reset();
        if (null != paint && both) {
            rightPaint.setColor(paint.getColor());
            rightPaint.setTextSize(paint.getTextSize());
        } else {
            rightPaint.setColor(rightTextColor);
            rightPaint.setTextSize(rightTextSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(rightText)) {
            setTextValue(bothDefault);
            Rect rect = new Rect(0, 0, getWidth(), getHeight()); // 长方形
            Paint.FontMetricsInt fontMetrics = rightPaint.getFontMetricsInt();
            // Example: a height of 100 with font top -30 and bottom 8 gives (100 - 8 - 30) / 2 =
            // 31, then 31 + 30 = 61, so the glyphs span 31 to 69, leaving 31 pixels above and
            // below.
            int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top; // 垂直居中的基线
            rightPaint.setTextAlign(Paint.Align.CENTER);
            rightPaint.setAntiAlias(true);
            // With CENTER alignment, x is the text's centre: half its width, measured with the
            // main paint, in from getWidth() minus rightPadding.
            canvas.drawText(rightText, getWidth() - getPaint().measureText(rightText) / 2 - rightPadding, baseline, rightPaint);
        }
    }
}
