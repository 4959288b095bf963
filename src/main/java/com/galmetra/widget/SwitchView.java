/*
 * Draws and animates a rounded on/off switch from two progress values in 0..1. checkProgress moves
 * the thumb from the left half to the right half and blends every color, while thumbProgress
 * stretches the thumb while a finger is down. ACTION_DOWN starts a press animation and ACTION_UP
 * flips the state; setChecked and toggle run the same press, check and release animators through
 * an AnimatorSet. Each animator's update listener only writes a progress field and calls
 * invalidate, and onDraw rebuilds the whole picture from those fields on every frame.
 */
package com.galmetra.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galmetra.control.util.UnitUtils;
import com.galmetra.warmtown.R;

public class SwitchView extends View implements View.OnClickListener {
    private float strokeWidth;
    private int strokeColor;
    private float unCheckWidth;
    private int unCheckColor;
    private int fillColor;
    private int checkColor;
    /**
     * Set on ACTION_DOWN to tell onDraw which way to stretch the thumb: animatingOn extends its
     * right edge, animatingOff its left edge. Both are cleared only when a release animator ends.
     */
    private boolean animatingOn;
    private boolean animatingOff;

    /**
     * 0 at rest and 1 fully stretched; written only by press animators.
     */
    private float thumbProgress;
    /**
     * 0 when unchecked and 1 when checked; drives the thumb position, the shrinking white inner
     * rect and every blendColor call.
     */
    private float checkProgress;
    /**
     * Logical state; it flips as soon as a check animator is built, before that animation plays.
     */
    private boolean checked;

    /**
     * Shared by all drawing passes in onDraw, so each pass sets the color and style it needs
     * before drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView v, boolean isChecked);
    }

    private OnCheckedChangeListener checkedChangeListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SwitchView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Registers this view as its own click listener, and the override of setOnClickListener
        // below keeps it that way.
        setOnClickListener(this);
        // Unset attributes fall back to 2dp widths, gray stroke and thumb, white fill and green
        // checked color.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.SwitchView);
        setStrokeWidth(ta.getDimension(R.styleable.SwitchView_switchStrokeWidth,
                UnitUtils.dpToPx(context, 2)));
        setStrokeColor(ta.getColor(R.styleable.SwitchView_switchStrokeColor, Color.GRAY));
        setFillColor(ta.getColor(R.styleable.SwitchView_switchFillColor, Color.WHITE));
        setUnCheckWidth(ta.getDimension(R.styleable.SwitchView_switchUnCheckWidth,
                UnitUtils.dpToPx(context, 2)));
        setUnCheckColor(ta.getColor(R.styleable.SwitchView_switchUnCheckColor, Color.GRAY));
        setCheckColor(ta.getColor(R.styleable.SwitchView_switchCheckColor, Color.GREEN));
        ta.recycle();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setUnCheckWidth(float unCheckWidth) {
        this.unCheckWidth = unCheckWidth;
        invalidate();
    }

    public void setUnCheckColor(int unCheckColor) {
        this.unCheckColor = unCheckColor;
        invalidate();
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Exactly one of the two flags is set, so the press animator below always runs
                // with pressed true; only the stretch direction depends on the current state.
                if (!checked) {
                    animatingOn = true;
                    animatingOff = false;
                } else {
                    animatingOn = false;
                    animatingOff = true;
                }
                createPressAnimator(animatingOn || animatingOff).start();
                break;
            case MotionEvent.ACTION_UP:
                // Flips the state through the full animated path, whose press phase animates
                // thumbProgress up from 0 again.
                setChecked(!checked);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only shrinks the thumb back, and the release animator's end
                // listener then clears both direction flags.
                createPressAnimator(false).start();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        // Pill corner radius: half the shorter side, using integer division.
        final int minR = Math.min(w, h) / 2;
        final float sw = strokeWidth;
        RectF rectF;
        // Outline pass: the stroke color fades toward checkColor as checkProgress rises.
        paint.setColor(blendColor(strokeColor, checkColor));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        rectF = new RectF(sw, sw, w - sw, h - sw);
        canvas.drawRoundRect(rectF, minR - strokeWidth, minR - strokeWidth, paint);


        // Paints the whole track in a fillColor-to-checkColor blend, then a white rect inset by dx
        // and dy on top; at checkProgress 1 the insets reach half the inner size, so the white
        // rect collapses and only the checked color shows.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendColor(fillColor, checkColor));
        float dx = (w - 2 * sw) / 2 * checkProgress;
        float dy = (h - 2 * sw) / 2 * checkProgress;
        rectF = new RectF(sw, sw, w - sw, h - sw);
        canvas.drawRoundRect(rectF, minR, minR, paint);

        paint.setColor(Color.WHITE);
        rectF = new RectF(sw + dx, sw + dy, w - sw - dx, h - sw - dy);
        canvas.drawRoundRect(rectF, minR, minR, paint);

        // The thumb whitens as the switch becomes checked.
        paint.setColor(blendColor(unCheckColor, Color.WHITE));
        paint.setStrokeWidth(unCheckWidth);
        paint.setStyle(Paint.Style.FILL);
        // Thumb inset from the edge: the outline width plus half of unCheckWidth.
        float du = sw + unCheckWidth / 2;
        // The stretch is at most half of (minR - du). Example: w 100, h 50, sw 2 and unCheckWidth
        // 2 give minR 25, du 3 and a full stretch of 11 px.
        dx = (minR-du) / 2 * thumbProgress;
        // The thumb spans du..w/2 at checkProgress 0 and w/2..w-du at 1. With the example numbers
        // it moves from 3..50 to 50..97, and a press stretches the right edge to 61 when turning
        // on, or the left edge to 39 when turning off.
        rectF = new RectF(du - du * checkProgress + checkProgress * (w / 2) + (animatingOff ? -dx : 0), du, w / 2 - du * checkProgress + checkProgress * (w / 2) + (animatingOn ? dx : 0), h - du);
        canvas.drawRoundRect(rectF, minR-du, minR-du, paint);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(this);
    }

    /**
     * Builds an unstarted 200 ms animator that uses only its animated fraction: pressed true takes
     * thumbProgress from 0 to 1, and false takes it from 1 to 0.
     */
    private ValueAnimator createPressAnimator(final boolean pressed) {
        ValueAnimator pressAnimator = ObjectAnimator.ofFloat(1f);
        pressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = animation.getAnimatedFraction();
                thumbProgress = pressed ? fraction : 1 - fraction;
                invalidate();
            }
        });
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (!pressed) {
                    animatingOn = animatingOff = false;
                }
            }
        });
        pressAnimator.setDuration(200L);
        return pressAnimator;
    }

    public void setChecked(boolean checked) {
        animateChecked(checked, true);
    }

    /**
     * With animate true, the AnimatorSet builder attaches both before() calls to pressAnimator, so
     * the check and release animators start together once the press phase ends. With animate
     * false, a zero-duration check animator moves checkProgress straight to its end value and no
     * stretch is shown.
     */
    public void animateChecked(boolean checked, boolean animate) {
        if (animate) {
            ValueAnimator pressAnimator = createPressAnimator(true);
            ValueAnimator checkAnimator = createCheckAnimator(checked, 200L);
            ValueAnimator releaseAnimator = createPressAnimator(false);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(pressAnimator).before(checkAnimator).before(releaseAnimator);
            animatorSet.start();
        } else {
            final ValueAnimator checkAnimator = createCheckAnimator(checked, 0L);
            checkAnimator.start();
        }
    }

    /**
     * Has side effects at build time: the checked field is set and the listener notified right
     * away, so isChecked and callbacks report the new state before the animation runs.
     */
    private ValueAnimator createCheckAnimator(final boolean checked, long duration) {
        this.checked = checked;
        ValueAnimator checkAnimator = ObjectAnimator.ofFloat(1f);
        checkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                checkProgress = checked ? fraction : 1 - fraction;
                invalidate();
            }
        });
        checkAnimator.setDuration(duration);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
        return checkAnimator;
    }

    /**
     * Interpolates each channel linearly by checkProgress, truncating the fraction. Example at 0.5
     * between 0xFF888888 and 0xFF00FF00: red is 136 + (int)(-68.0) = 68, green 136 + (int)(59.5) =
     * 195 and blue 68, giving 0xFF44C344; both alphas are -1 after the shift, so alpha stays 0xFF.
     */
    public int blendColor(int color1, int color2) {
        float ratio = checkProgress;
        // alpha is taken without masking (sign-extended)
        final int a1 = color1 >> 24;
        final int r1 = (color1 >> 16) & 0xff;
        final int g1 = (color1 >> 8) & 0xff;
        final int b1 = (color1) & 0xff;

        final int a2 = color2 >> 24;
        final int r2 = (color2 >> 16) & 0xff;
        final int g2 = (color2 >> 8) & 0xff;
        final int b2 = (color2) & 0xff;

        int a = a1 + (int) ((a2 - a1) * ratio);
        int r = r1 + (int) ((r2 - r1) * ratio);
        int g = g1 + (int) ((g2 - g1) * ratio);
        int b = b1 + (int) ((b2 - b1) * ratio);
        return a << 24 | r << 16 | g << 8 | b;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    /**
     * Goes through setChecked, so it animates and notifies the listener.
     */
    public void toggle() {
        setChecked(!checked);
    }

    public boolean isChecked() {
        return this.checked;
    }
}
