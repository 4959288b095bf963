/*
 * Draws a text label and up to four drawables itself instead of through TextView. setText and
 * setCompoundDrawablesWithIntrinsicBounds hand null to the superclass and keep the text and
 * drawables in fields, so the inherited drawing shows neither. onMeasure sizes the view from the
 * measured text, the padding and the drawables' intrinsic sizes. In onDraw, drawableMode picks the
 * layout: in a side mode the matching drawable joins the text as one centered group and the others
 * are pinned to the padded edges, while POSITION_CENTER packs all four around the centered text,
 * and drawCenteredText then shifts the text to fit that group. sizeMode chooses, per side, between
 * intrinsic and configured drawable sizes.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.galmetra.warmtown.R;

public class CenterTextView extends AppCompatTextView {

    private static final boolean DEBUG = false;

    /** left drawable position */
    public static final int POSITION_LEFT = 0;

    /** top drawable position */
    public static final int POSITION_TOP = 1;

    /** right drawable position */
    public static final int POSITION_RIGHT = 2;

    /** bottom drawable position */
    public static final int POSITION_BOTTOM = 3;

    /** all drawables grouped around the centered text */
    public static final int POSITION_CENTER = 4;

    /**
     * Left, top, right and bottom drawables, indexed by the POSITION_ constants 0 to 3 and
     * allocated on the first setCompoundDrawablesWithIntrinsicBounds call; onMeasure, onDraw,
     * setEnabled and setSelected index it directly, so it must exist before they run.
     */
    private Drawable[] drawables;

    /**
     * Bit set of FLAG_ values; a set bit makes resolveWidth and resolveHeight return the
     * configured size for that side instead of the intrinsic one.
     */
    private int sizeMode;

    /**
     * The label shown by this view; the superclass always receives null, so this field and getText
     * are the only holders of the text.
     */
    private CharSequence text;

    private boolean center;

    /**
     * One of the POSITION_ values; it chooses which layout onDraw uses and how drawCenteredText
     * shifts the text.
     */
    private int drawableMode;

    private Paint paint;

    public CenterTextView(Context context,
                          AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so no default style attribute is applied.
        this(context,
             attrs,
             0);
    }

    public CenterTextView(Context context) {
        this(context,
             null,
             0);
    }

    // size mode flags: a set flag makes that drawable use the configured width/height
    private static final int FLAG_NONE = 0;

    private static final int FLAG_LEFT = 1;

    private static final int FLAG_TOP = 2;

    private static final int FLAG_RIGHT = 4;

    private static final int FLAG_BOTTOM = 8;

    /**
     * Each side has its own bit, so sides combine; FLAG_ALL is 1 | 2 | 4 | 8 = 15.
     */
    private static final int FLAG_ALL = FLAG_LEFT | FLAG_TOP | FLAG_RIGHT |
            FLAG_BOTTOM;

    public CenterTextView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context,
              attrs,
              defStyleAttr);
        // In the layout editor preview the constructor stops here, so no attributes are read,
        // sizeMode and drawableMode keep their field default of 0, and the drawable sizes stay 0.
        if (isInEditMode()) {
            return;
        }
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Defaults when an attribute is absent: centering true, both drawable sizes -1, mode
        // POSITION_LEFT, size mode FLAG_NONE. getDimension returns pixels as a float, and the int
        // cast drops the fraction.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                               R.styleable.CenterTextView);
        setCenter(typedArray.getBoolean(R.styleable.CenterTextView_centerDrawable,
                                        true));
        setDrawableWidth((int) typedArray.getDimension(R.styleable.CenterTextView_drawableWidth,
                                                       -1));
        setDrawableHeight((int) typedArray.getDimension(R.styleable.CenterTextView_drawableHeight,
                                                        -1));
        setDrawableMode(typedArray.getInt(R.styleable.CenterTextView_drawableMode,
                                          POSITION_LEFT));
        setSizeMode(typedArray.getInt(R.styleable.CenterTextView_sizeMode,
                                      FLAG_NONE));
        // Returns the TypedArray for reuse, so it must come after the last attribute read.
        typedArray.recycle();
    }


    public void setCenter(boolean center) {
        invalidate();
    }

    /**
     * Takes an OR of FLAG_ bits; for example FLAG_LEFT | FLAG_RIGHT = 5 makes both side drawables
     * use drawableWidth and drawableHeight. It only invalidates, and onMeasure uses intrinsic
     * sizes in any case.
     */
    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;

        invalidate();
    }

    /**
     * Expects POSITION_LEFT through POSITION_CENTER. Any other value makes onDraw pin every
     * drawable to its padded edge and leaves drawCenteredText with no matching case, so no text is
     * drawn.
     */
    public void setDrawableMode(int drawableMode) {
        this.drawableMode = drawableMode;

        invalidate();
    }

    /**
     * Configured pixel width, used only for sides whose sizeMode bit is set; -1 when the attribute
     * is absent.
     */
    private int drawableWidth;

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;

        invalidate();
    }

    /**
     * Configured pixel height, used only for sides whose sizeMode bit is set; -1 when the
     * attribute is absent.
     */
    private int drawableHeight;

    public void setDrawableHeight(int drawableHeight) {
        this.drawableHeight = drawableHeight;

        invalidate();
    }

    /**
     * The superclass gets null, so its own drawing paints no text. A null or empty value leaves
     * the previously stored text in place, so clearText is the way to remove it.
     */
    @Override
    public void setText(CharSequence text,
                        TextView.BufferType type) {
        super.setText(null,
                      type);

        if (!TextUtils.isEmpty(text)) {
            this.text = text;
        }
    }

    /**
     * Drops the stored text and redraws; only invalidate is called, so the measured size is not
     * recomputed.
     */
    public void clearText() {
        this.text = null;
        invalidate();
    }


    /**
     * Each call replaces every drawable's state with a single-state set, so it overwrites a
     * selected state left by setSelected, and setSelected overwrites this one in turn.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0, size = drawables.length; i < size; ++i) {
            if (drawables[i] != null) {
                drawables[i].setState(enabled ? ENABLED_STATE_SET : EMPTY_STATE_SET);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        for (int i = 0, size = drawables.length; i < size; ++i) {
            if (drawables[i] != null) {
                drawables[i].setState(selected ? SELECTED_STATE_SET : EMPTY_STATE_SET);
            }
        }
    }

    /**
     * The superclass gets four nulls, so it neither measures nor draws them. The array is reused
     * across calls and all four slots are overwritten each time, so passing null clears that side.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
                                                        Drawable top,
                                                        Drawable right,
                                                        Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(null,
                                                      null,
                                                      null,
                                                      null);
        if (drawables == null) {
            drawables = new Drawable[4];
        }
        drawables[0] = left;
        drawables[1] = top;
        drawables[2] = right;
        drawables[3] = bottom;

        invalidate();
    }

    /**
     * Returns the internal array itself, so writing into it changes what onMeasure and onDraw use.
     */
    @Override
    public Drawable[] getCompoundDrawables() {
        return drawables;
    }

    /**
     * Returns the stored field: null until non-empty text has been set, and again after clearText.
     */
    @Override
    public CharSequence getText() {
        return text;
    }


    /**
     * Returns -1 when the drawable is missing. Otherwise it returns the configured drawableHeight
     * when inner is true (that side's sizeMode bit is set), or the intrinsic height, which is -1
     * for drawables without one, such as colors.
     */
    private int resolveHeight(Drawable drawable, boolean inner) {
        if (drawable == null) {
            return -1;
        }
        final int height = drawable.getIntrinsicHeight();
        return inner ? drawableHeight : height;
    }

    /**
     * Same rule as resolveHeight on the horizontal axis: -1 for a missing drawable, drawableWidth
     * when inner is true, otherwise the intrinsic width.
     */
    private int resolveWidth(Drawable drawable, boolean inner) {
        if (drawable == null) {
            return -1;
        }
        final int width = drawable.getIntrinsicWidth();
        return inner ? drawableWidth : width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // The superclass result is replaced by the setMeasuredDimension call at the end.
        super.onMeasure(widthMeasureSpec,
                        heightMeasureSpec);

        TextPaint textPaint = getPaint();
        CharSequence text = this.text;

        int textHeight = 0;
        int textWidth = 0;
        if (!TextUtils.isEmpty(text)) {

            // Width is the advance from measureText, while height comes from getTextBounds, which
            // is the tight ink box, so it excludes the space above and below the glyphs.
            textWidth = (int) textPaint.measureText(text.toString());
            Rect rect = new Rect();
            textPaint.getTextBounds(text.toString(),
                                    0,
                                    text.length(),
                                    rect);
            textHeight = rect.height();
        }

        int width = getPaddingLeft() + getPaddingRight() + textWidth;

        Drawable[] drawables = this.drawables;
        // Compound padding is added once per axis when either drawable on that axis exists, and
        // intrinsic widths are used whatever sizeMode says. Example: padding 10 on each side, text
        // 80, left icon 24, no right icon, compound padding 8 gives width 20 + 80 + 8 + 24 = 132.
        if (drawables[POSITION_LEFT] != null || drawables[POSITION_RIGHT] != null) {
            width += getCompoundDrawablePadding();
            if (drawables[POSITION_LEFT] != null) {
                width += drawables[POSITION_LEFT].getIntrinsicWidth();
            }
            if (drawables[POSITION_RIGHT] != null) {
                width += drawables[POSITION_RIGHT].getIntrinsicWidth();
            }
        }

        int height = getPaddingTop() + getPaddingBottom() + textHeight;
        if (drawables[POSITION_TOP] != null || drawables[POSITION_BOTTOM] != null) {
            height += getCompoundDrawablePadding();
            if (drawables[POSITION_TOP] != null) {
                height += drawables[POSITION_TOP].getIntrinsicHeight();
            }
            if (drawables[POSITION_BOTTOM] != null) {
                height += drawables[POSITION_BOTTOM].getIntrinsicHeight();
            }
        }

        // resolveSize reconciles the wanted size with the parent's spec: an EXACTLY spec wins, and
        // an AT_MOST spec caps the value.
        setMeasuredDimension(resolveSize(width,
                                         widthMeasureSpec),
                             resolveSize(height,
                                         heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass pass paints no label or compound drawables because it was given null for
        // both; everything those show is drawn below.
        super.onDraw(canvas);
        final Drawable[] drawables = this.drawables;
        final int compoundDrawablePadding = getCompoundDrawablePadding();

        // In a side mode only the drawable named by drawableMode is laid out beside the text, and
        // the other three are pinned to their padded edges. Each resolve call picks the configured
        // or intrinsic size from that side's sizeMode bit.
        if (POSITION_CENTER != drawableMode) {
            drawCompoundDrawable(POSITION_LEFT,
                                 drawables,
                                 POSITION_LEFT == drawableMode || POSITION_CENTER == drawableMode,
                                 canvas,
                                 compoundDrawablePadding,
                                 resolveWidth(drawables[POSITION_LEFT], FLAG_LEFT == (sizeMode & FLAG_LEFT)),
                                 resolveHeight(drawables[POSITION_LEFT], FLAG_LEFT == (sizeMode & FLAG_LEFT)));

            drawCompoundDrawable(POSITION_TOP,
                                 drawables,
                                 POSITION_TOP == drawableMode || POSITION_CENTER == drawableMode,
                                 canvas,
                                 compoundDrawablePadding,
                                 resolveWidth(drawables[POSITION_TOP], FLAG_TOP == (sizeMode & FLAG_TOP)),
                                 resolveHeight(drawables[POSITION_TOP], FLAG_TOP == (sizeMode & FLAG_TOP)));

            drawCompoundDrawable(POSITION_RIGHT,
                                 drawables,
                                 POSITION_RIGHT == drawableMode || POSITION_CENTER == drawableMode,
                                 canvas,
                                 compoundDrawablePadding,
                                 resolveWidth(drawables[POSITION_RIGHT], FLAG_RIGHT == (sizeMode & FLAG_RIGHT)),
                                 resolveHeight(drawables[POSITION_RIGHT], FLAG_RIGHT == (sizeMode & FLAG_RIGHT)));

            drawCompoundDrawable(POSITION_BOTTOM,
                                 drawables,
                                 POSITION_BOTTOM == drawableMode || POSITION_CENTER == drawableMode,
                                 canvas,
                                 compoundDrawablePadding,
                                 resolveWidth(drawables[POSITION_BOTTOM], FLAG_BOTTOM == (sizeMode & FLAG_BOTTOM)),
                                 resolveHeight(drawables[POSITION_BOTTOM], FLAG_BOTTOM == (sizeMode & FLAG_BOTTOM)));
        } else {
            // Center mode places all four drawables around the text in one pass.
            drawDrawables(canvas);
        }

        // Text is drawn last, so it paints over any drawable it overlaps.
        drawCenteredText(drawableMode,
                         canvas,
                         compoundDrawablePadding);
    }

    /**
     * Centers the text box on the view and puts each drawable compound-padding pixels outside one
     * of its edges: left and right drawables centered vertically on the view, top and bottom
     * centered horizontally.
     */
    private void drawDrawables(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        final int width = getWidth();
        final int height = getHeight();


        // With no text, left stays at the horizontal center and top at 0, so the side drawables
        // meet at the center and the top drawable lands above the view's top edge.
        int left = width / 2;
        int top = 0;
        final int padding = getCompoundDrawablePadding();

        int textWidth = 0;
        int textHeight = 0;

        if (!TextUtils.isEmpty(text)) {
            String str = text.toString();
            textWidth = (int) textPaint.measureText(str);//视图中所有字符的横向宽度
            Rect rect = new Rect();
            textPaint.getTextBounds(str,
                                    0,
                                    str.length(),
                                    rect);
            textHeight = rect.height();
            // Example: width 200 and text width 80 give left 60; height 100 and text height 20
            // give top 40.
            left = (width - textWidth) / 2;
            top = (height - textHeight) / 2;
        }


        final Drawable[] drawable = drawables;
        //left drawable:

        if (drawable[POSITION_LEFT] != null) {
            int imWidth = resolveWidth(drawable[POSITION_LEFT], FLAG_LEFT == (sizeMode & FLAG_LEFT));
            int imHeight = resolveHeight(drawable[POSITION_LEFT], FLAG_LEFT == (sizeMode & FLAG_LEFT));
            int imTop = (height - imHeight) / 2;
            // The left drawable ends padding pixels before the text: with left 60, padding 8 and
            // width 24 it spans x 28 to 52.
            drawable[POSITION_LEFT].setBounds(left - padding - imWidth,
                                              imTop,
                                              left - padding,
                                              imTop + imHeight);
            drawable[POSITION_LEFT].draw(canvas);
        }

        //top drawable:
        if (drawable[POSITION_TOP] != null) {
            int imWidth = resolveWidth(drawable[POSITION_TOP], FLAG_TOP == (sizeMode & FLAG_TOP));
            int imHeight = resolveHeight(drawable[POSITION_TOP], FLAG_TOP == (sizeMode & FLAG_TOP));
            int imLeft = (width - imWidth) / 2;
            // The top drawable's bottom edge sits at top minus padding: with top 40, padding 8 and
            // height 24 it spans y 8 to 32.
            drawable[POSITION_TOP].setBounds(imLeft,
                                             top - padding - imHeight,
                                             imLeft + imWidth,
                                             top - padding);
            drawable[POSITION_TOP].draw(canvas);
        }

        //right drawable
        if (drawable[POSITION_RIGHT] != null) {
            int imWidth = resolveWidth(drawable[POSITION_RIGHT], FLAG_RIGHT == (sizeMode & FLAG_RIGHT));
            int imHeight = resolveHeight(drawable[POSITION_RIGHT], FLAG_RIGHT == (sizeMode & FLAG_RIGHT));
            int imTop = (height - imHeight) / 2;
            // The right drawable starts padding pixels after the text: 60 + 80 + 8 = 148, ending
            // at 172 for width 24.
            drawable[POSITION_RIGHT].setBounds(left + padding + textWidth,
                                               imTop,
                                               textWidth + padding + left + imWidth,
                                               imTop + imHeight);
            drawable[POSITION_RIGHT].draw(canvas);
        }

        //bottom drawable
        if (drawable[POSITION_BOTTOM] != null) {
            int imWidth = resolveWidth(drawable[POSITION_BOTTOM], FLAG_BOTTOM == (sizeMode & FLAG_BOTTOM));
            int imHeight = resolveHeight(drawable[POSITION_BOTTOM], FLAG_BOTTOM == (sizeMode & FLAG_BOTTOM));

            int imLeft = (width - imWidth) / 2;
            // The bottom drawable starts below the text box: 40 + 20 + 8 = 68, ending at 92 for
            // height 24.
            drawable[POSITION_BOTTOM].setBounds(imLeft,
                                                top + padding + textHeight,
                                                imLeft + imWidth,
                                                top + imHeight + padding + textHeight);
            drawable[POSITION_BOTTOM].draw(canvas);
        }
    }


    /**
     * Draws the text on a baseline centered on the view, then shifts x or y so that the text and
     * the mode's drawable form one centered group, matching the bounds positionDrawable gives that
     * drawable.
     */
    private void drawCenteredText(int mode,
                                  Canvas canvas,
                                  int padding) {

        final TextPaint textPaint = getPaint();
        final int width = getWidth();
        final int height = getHeight();
        if (!TextUtils.isEmpty(text)) {
            final String str = text.toString();

            final Drawable[] drawable = drawables;

            float textWidth = textPaint.measureText(str);//视图中所有字符的横向宽度
            Rect rect = new Rect();
            textPaint.getTextBounds(str,
                                    0,
                                    str.length(),
                                    rect);


            // Ascent is negative, so this centers the midpoint between ascent and descent.
            // Example: height 100, ascent -30, descent 8 gives (100 + 22) / 2 = 61.
            float baseline = (height - (textPaint.descent() + textPaint.ascent())) / 2;
            int iconWidth;
            int iconHeight;
            switch (mode) {
                case POSITION_LEFT:
                    iconWidth = resolveWidth(drawable[POSITION_LEFT], FLAG_LEFT == (sizeMode & FLAG_LEFT));
                    // The group of icon, padding and text is centered, then the text skips past
                    // the icon. Example: width 200, icon 24, padding 8, text 80 gives (200 - 24 -
                    // 8 - 80) / 2 = 44, plus 32 = 76. Padding is dropped only when the resolved
                    // width is exactly 0.
                    float startDrawX = (width - iconWidth - (iconWidth == 0 ? 0 : padding) - textWidth) / 2;
                    startDrawX += iconWidth + (iconWidth == 0 ? 0 : padding);
                    canvas.drawText(str,
                                    startDrawX,
                                    baseline,
                                    textPaint);
                    break;

                case POSITION_TOP:
                    iconHeight = resolveHeight(drawable[POSITION_TOP], FLAG_TOP == (sizeMode & FLAG_TOP));
                    float startDrawY = baseline;
                    // Both terms are int, so the halving truncates. Icon 24 plus padding 8 moves
                    // the baseline up 16 and then down 32, a net +16; a sum of 33 would give a net
                    // +17.
                    startDrawY -= (iconHeight + (iconHeight == 0 ? 0 : padding)) / 2;
                    startDrawY += iconHeight + (iconHeight == 0 ? 0 : padding);
                    canvas.drawText(str,
                                    (width - textWidth) / 2,
                                    startDrawY,
                                    textPaint);
                    break;

                case POSITION_RIGHT:
                    iconWidth = resolveWidth(drawable[POSITION_RIGHT], FLAG_RIGHT == (sizeMode & FLAG_RIGHT));
                    // The text starts the group at 44 in the same example, and positionDrawable
                    // puts the icon after it.
                    float startDrawX2 = (width - iconWidth - (iconWidth == 0 ? 0 : padding) - textWidth) / 2;
                    canvas.drawText(str,
                                    startDrawX2,
                                    baseline,
                                    textPaint);
                    break;

                case POSITION_BOTTOM:
                    iconHeight = resolveHeight(drawable[POSITION_BOTTOM], FLAG_BOTTOM == (sizeMode & FLAG_BOTTOM));
                    // Raising the baseline by half of icon plus padding (16 in the example) leaves
                    // room below the text for the bottom drawable.
                    baseline -= (iconHeight + (iconHeight == 0 ? 0 : padding)) / 2;
                    canvas.drawText(str,
                                    (width - textWidth) / 2,
                                    baseline,
                                    textPaint);
                    break;

                // The drawables are arranged around the unshifted text by drawDrawables.
                case POSITION_CENTER:
                    canvas.drawText(str,
                                    (width - textWidth) / 2,
                                    baseline,
                                    textPaint);
                    break;
            }
        }
    }

    /**
     * Skips an empty slot; otherwise it measures the text the same way onMeasure does and hands
     * the sizes to positionDrawable. This runs for up to four sides per onDraw, remeasuring each
     * time.
     */
    private void drawCompoundDrawable(int location,
                                      Drawable[] drawables,
                                      boolean besideText,
                                      Canvas canvas,
                                      int padding,
                                      int imWidth,
                                      int imHeight) {

        if (drawables[location] == null) {
            return;
        }

        final int width = getWidth();
        int height = getHeight();
        float textWidth = 0;
        float textHeight = 0;
        if (!TextUtils.isEmpty(text)) {
            String s = text.toString();
            TextPaint textPaint = getPaint();
            textWidth = textPaint.measureText(s);
            Rect rect = new Rect();
            textPaint.getTextBounds(s,
                                    0,
                                    s.length(),
                                    rect);
            textHeight = rect.height();
        }

        positionDrawable(location,
                         besideText,
                         canvas,
                         padding,
                         imWidth,
                         imHeight,
                         drawables[location],
                         width,
                         height,
                         textWidth,
                         textHeight);
    }

    /**
     * In the beside-text case, startX and startY are the left and top edges of a group made of the
     * drawable, the padding and the text, centered on the full view size with view padding
     * ignored. Otherwise the drawable is pinned to its padded edge and centered on the other axis.
     */
    private void positionDrawable(int location,
                                  boolean besideText,
                                  Canvas canvas,
                                  int padding,
                                  int imWidth,
                                  int imHeight,
                                  Drawable drawable,
                                  int width,
                                  int height,
                                  float textWidth,
                                  float textHeight) {
        int targetStartY;
        int targetStartX;
        // Example: width 200, icon 24, padding 8, text 80 gives (200 - 24 - 8 - 80) / 2 = 44.
        int startX = (int) (((width - imWidth) - padding - textWidth) / 2);
        int startY = (int) (((height - imHeight) - padding - textHeight) / 2);
        if (besideText) {
            switch (location) {
                case POSITION_LEFT:
                    targetStartY = (height - imHeight) / 2;
                    drawable.setBounds(startX,
                                       targetStartY,
                                       startX + imWidth,
                                       targetStartY + imHeight);
                    break;
                case POSITION_TOP:
                    targetStartX = (width - imWidth) / 2;
                    drawable.setBounds(targetStartX,
                                       startY,
                                       targetStartX + imWidth,
                                       startY + imHeight);
                    break;
                case POSITION_RIGHT:
                    int targetRight = (height - imHeight) / 2;
                    // The right drawable moves past the padding and the text: 44 + 8 + 80 = 132,
                    // so it spans 132 to 156.
                    startX += padding + (int) textWidth;
                    drawable.setBounds(startX,
                                       targetRight,
                                       startX + imWidth,
                                       targetRight + imHeight);
                    break;
                case POSITION_BOTTOM:
                    targetStartX = (width - imWidth) / 2;
                    // Example: height 100, icon 24, padding 8, text height 20 gives startY 24, so
                    // a bottom drawable spans y 52 to 76 and a top drawable 24 to 48.
                    drawable.setBounds(targetStartX,
                                       startY + padding + (int) textHeight,
                                       targetStartX + imWidth,
                                       startY + padding + (int) textHeight + imHeight);
                    break;
            }
        } else {
            // For example, a right drawable ends at width minus paddingRight, and a bottom
            // drawable ends at height minus paddingBottom.
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int bottom = getPaddingBottom();
            switch (location) {
                case POSITION_LEFT:
                    targetStartY = (height - imHeight) / 2;
                    drawable.setBounds(left,
                                       targetStartY,
                                       left + imWidth,
                                       targetStartY + imHeight);
                    break;
                case POSITION_TOP:
                    targetStartX = (width - imWidth) / 2;
                    drawable.setBounds(targetStartX,
                                       top,
                                       targetStartX + imWidth,
                                       top + imHeight);
                    break;
                case POSITION_RIGHT:
                    int targetRight = (height - imHeight) / 2;
                    drawable.setBounds(width - right - imWidth,
                                       targetRight,
                                       width - right,
                                       targetRight + imHeight);
                    break;
                case POSITION_BOTTOM:
                    targetStartX = (width - imWidth) / 2;
                    drawable.setBounds(targetStartX,
                                       height - bottom - imHeight,
                                       targetStartX + imWidth,
                                       height - bottom);
                    break;
            }
        }
        // Drawn with the bounds just set; every branch sets bounds before this call.
        drawable.draw(canvas);
    }
}
