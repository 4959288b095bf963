/*
 * Draws a circular indicator made of a full background ring, a progress arc and an optional filled
 * pie, with text centered on top. Every setter stores its value and calls invalidate. progress
 * holds the sweep in degrees, so 360 is a full circle, and both getFraction and the percent text
 * divide by 360. setWheelMode can attach a repeating ValueAnimator that either writes progress
 * directly or moves a spinning arc through arcStart, arcAnchor, progress and rotation. The
 * animator is paused when the view is detached and resumed when it is attached again.
 */
package com.galmetra.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galmetra.App;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.warmtown.R;

import java.text.NumberFormat;

public class WheelView extends View {

    private static final int FULL_CIRCLE = 360;

    private int contourMode;
    private int innerContourDrawMode;
    private int wheelMode ;
    private int textMode ;
    private String text;
    /**
     * progress is the arc sweep in degrees in every mode. In spin mode, arcStart is the start
     * angle of the drawn arc and arcAnchor is where the current grow-and-shrink cycle began.
     */
    private int arcStart,arcAnchor,progress;

    private float outContourWidth;

    private int textColor;

    private int innerContourColor;

    /*中心文字大小*/
    private float textSize ;
    private float innerContourSize;
    private int outContourColor;
    /*底环颜色*/
    private int outerBoundsColor;
    private Paint mPaint = new Paint();
    /**
     * Degrees the canvas is turned about its center before each arc is drawn. It grows by 4 on
     * each spin frame.
     */
    private int rotation;
    private ValueAnimator animator;

    public WheelView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public WheelView(Context context){
        this(context, null, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        // Wheel mode is applied first, so an animator can start before the remaining attributes
        // are read. The other setters only store values and invalidate.
        setWheelMode(array.getInt(R.styleable.WheelView_wheelMode, WHEEL_MODE_OFF));
        setContourMode(array.getInt(R.styleable.WheelView_contourMode, CONTOUR_MODE_RING));
        setTextMode(array.getInt(R.styleable.WheelView_textMode, TEXT_MODE_NONE));
        setOutContourColor(array.getColor(R.styleable.WheelView_outContourColor, App.getResColor(R.color.green)));
        setOuterBoundsColor(array.getColor(R.styleable.WheelView_outerBoundsColor, App.getResColor(R.color.dark_green)));
        setInnercontourColor(array.getColor(R.styleable.WheelView_innerContourColor, App.getResColor(R.color.green)));
        setOutcontourWidth(array.getDimension(R.styleable.WheelView_outContourWidth, UnitUtils.dpToPx(context, 2)));
        setInnerContourSize(array.getDimension(R.styleable.WheelView_innerContourSize, 0));
        setContourMode(array.getInt(R.styleable.WheelView_contourMode, CONTOUR_MODE_RING));
        setText(array.getString(R.styleable.WheelView_wheelText));
        setTextSize(array.getDimension(R.styleable.WheelView_wheelTextSize, UnitUtils.spToPx(context,12)));
        setTextColor(array.getColor(R.styleable.WheelView_wheelTextColor, Color.YELLOW));
        array.recycle();
    }

    public void setWheelMode(int wheelMode){
        this.wheelMode = wheelMode;
        // WHEEL_MODE_PROGRESS drives progress from the animator and WHEEL_MODE_SPIN runs the
        // spinning arc. Any other value, WHEEL_MODE_OFF included, stops the animator.
        if (WHEEL_MODE_PROGRESS == wheelMode){
            setAutoProgress(animation -> applyAnimatedProgress(animation));
        }else if (WHEEL_MODE_SPIN == wheelMode){
            setAutoProgress(animation -> updateSpinAnimation(animation));
        }else{
            if (animator!=null){
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.cancel();
            }
        }
    }

    private static final int WHEEL_MODE_OFF = 0;
    private static final int WHEEL_MODE_SPIN = 1;
    private static final int WHEEL_MODE_PROGRESS = 2;

    private void applyAnimatedProgress(ValueAnimator animation){
        // The animated value is an Integer between 0 and 360, so it becomes the sweep directly.
        int value = Integer.valueOf(animation.getAnimatedValue().toString());
        setProgress(value);
    }

    /**
     * Advances once per animator frame, ignoring the animated value. Starting from arcStart =
     * arcAnchor = 0 and progress 0, the sweep grows by 6 each frame until it reaches 294. In that
     * same frame the head moves to 6 and the sweep drops to 288. After that the head advances 6
     * and the sweep shrinks 6 each frame, so the tail stays put. When arcStart reaches 294, which
     * is more than arcAnchor + 290, the anchor jumps to 294 and the sweep restarts at 1.
     */
    private void updateSpinAnimation(ValueAnimator animation){
        if (arcStart == arcAnchor)
            progress += 6;
        if (progress >= 290 || arcStart>arcAnchor){
            arcStart += 6;
            progress -= 6;
        }
        if (arcStart>arcAnchor+290){
            arcAnchor = arcStart;
            progress = 1;
        }
        rotation+=4;
        invalidate();
    }

    public void setContourMode(int contourMode){
        this.contourMode = contourMode;
        invalidate();
    }

    /**
     * RING draws the background ring and the progress arc. FILL draws only the pie. RING_FILL
     * draws all three layers. INVERSE draws the ring and the arc, plus a pie covering the angle
     * that remains.
     */
    private static final int CONTOUR_MODE_RING = 0;
    private static final int CONTOUR_MODE_FILL = 1;
    private static final int CONTOUR_MODE_RING_FILL = 2;
    private static final int CONTOUR_MODE_INVERSE = 3;

    public void setOutContourColor(int outContourColor){
        this.outContourColor = outContourColor;
        invalidate();
    }

    public void setOuterBoundsColor(int outerBoundsColor){
        this.outerBoundsColor = outerBoundsColor;
        invalidate();
    }

    public void setInnercontourColor(int innerContourColor){
        this.innerContourColor = innerContourColor;
        invalidate();
    }

    public void setOutcontourWidth(float outContourWidth){
        this.outContourWidth = outContourWidth;
        invalidate();
    }

    public void setInnerContourSize(float innerContourSize){
        this.innerContourSize = innerContourSize;
        invalidate();
    }

    public static final int TEXT_MODE_PERCENT = 0;

    public static final int TEXT_MODE_CUSTOM = 1;

    public static final int TEXT_MODE_NONE = 2;

    public void setTextMode(int textMode){
        this.textMode = textMode;
        invalidate();
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }

    public float getFraction(){
        // For example, a progress of 90 gives 0.25.
        return  progress*1.0f/FULL_CIRCLE;
    }

    public void setText(String text){
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor){
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize){
        this.textSize = textSize;
        invalidate();
    }

    /**
     * Only INNER_DRAW_RING changes computeInnerRect. FILL and BOTH produce the same rectangle.
     */
    private static final int INNER_DRAW_FILL = 0;
    private static final int INNER_DRAW_RING = 1;
    private static final int INNER_DRAW_BOTH = 2;

    public void setInnerContourDrawMode(int innerContourDrawMode){
        this.innerContourDrawMode = innerContourDrawMode;
        invalidate();
    }

    private void setAutoProgress(ValueAnimator.AnimatorUpdateListener updateListener){
        // Listeners are removed before cancel, so the old animator's end listener never zeroes
        // rotation and progress. The new mode therefore continues from the current values.
        if (animator!=null){
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        // A single value is the end value, so this runs from 0 to 360 every 3 seconds, repeating
        // forever. The interpolator only shapes WHEEL_MODE_PROGRESS, since spin ignores the value.
        animator = ObjectAnimator.ofInt(FULL_CIRCLE);
        animator.setDuration(3000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation){
               rotation = 0;
               progress = 0;
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

       // Contours are drawn first so that the text lands on top of them.
       drawContours(canvas);

        drawCenterText(canvas);
    }
    //绘制中心文本
    private void drawCenterText(Canvas canvas){
        // mPaint is shared with drawArcLayer, so it is reset before each use.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        String outText = null;
        // TEXT_MODE_NONE and any unknown mode leave outText null, and a null or empty custom text
        // also draws nothing.
        switch(textMode){
            case TEXT_MODE_PERCENT:
                // The fraction is formatted for the default locale. For example, a progress of 90
                // gives 0.25, which formats as 25% in English.
                outText = NumberFormat.getPercentInstance().format(progress*1.0f/FULL_CIRCLE);
                break;
            case TEXT_MODE_CUSTOM:
                outText = text;
                break;
        }
        if (!TextUtils.isEmpty(outText)){
            int WIDTH = getWidth();
            int HEIGHT = getHeight();
            Rect bounds = new Rect();
            mPaint.getTextBounds(outText,0,outText.length(),bounds);
            // Subtracting the center of the text bounds centers the glyphs, not the baseline. For
            // example, with a height of 200 and bounds from -20 to 0, centerY is -10 and the
            // baseline goes at 110.
            canvas.drawText(outText,WIDTH/2- bounds.centerX(),HEIGHT/2- bounds.centerY(),mPaint);
        }
    }

    //绘制圆周
    private void drawContours(Canvas canvas){
        final int WIDTH = getWidth();
        final int HEIGHT = getHeight();
        // INVERSE changes only this copy. The progress arc still uses progress, so a progress of
        // 90 draws a 90-degree arc and a 270-degree pie.
        int sweepAngle = progress ;
        switch(contourMode){
            case CONTOUR_MODE_RING: //描边进度
                // The ring's rectangle is inset by the full stroke width on every side, and the
                // stroke is centered on that path.
                drawArcLayer(canvas, Paint.Style.STROKE, FULL_CIRCLE, false,
                        new RectF(outContourWidth, outContourWidth, WIDTH - outContourWidth, HEIGHT - outContourWidth), outerBoundsColor, outContourWidth);
                drawArcLayer(canvas, Paint.Style.STROKE,progress, false,
                        new RectF(outContourWidth, outContourWidth, WIDTH - outContourWidth, HEIGHT - outContourWidth), outContourColor, outContourWidth);
                break;
            case CONTOUR_MODE_FILL: //同心圆 填充变化
                drawArcLayer(canvas, Paint.Style.FILL, sweepAngle,true, computeInnerRect(WIDTH, HEIGHT), innerContourColor, innerContourSize);
                break;
            case CONTOUR_MODE_RING_FILL:
                drawArcLayer(canvas, Paint.Style.STROKE, FULL_CIRCLE, false,
                        new RectF(outContourWidth, outContourWidth, WIDTH - outContourWidth, HEIGHT - outContourWidth), outerBoundsColor, outContourWidth);
                drawArcLayer(canvas, Paint.Style.STROKE,progress, false,
                        new RectF(outContourWidth, outContourWidth, WIDTH - outContourWidth, HEIGHT - outContourWidth), outContourColor, outContourWidth);
                drawArcLayer(canvas, Paint.Style.FILL, sweepAngle,true, computeInnerRect(WIDTH, HEIGHT), innerContourColor, innerContourSize);
                break;
            case CONTOUR_MODE_INVERSE:
                sweepAngle = FULL_CIRCLE - sweepAngle;
                drawArcLayer(canvas, Paint.Style.STROKE,FULL_CIRCLE, false,
                        new RectF(outContourWidth, outContourWidth, WIDTH - outContourWidth, HEIGHT - outContourWidth), outerBoundsColor, outContourWidth);
                drawArcLayer(canvas, Paint.Style.STROKE,progress, false,
                        new RectF(outContourWidth, outContourWidth, WIDTH - outContourWidth, HEIGHT - outContourWidth), outContourColor, outContourWidth);
                drawArcLayer(canvas, Paint.Style.FILL, sweepAngle,true, computeInnerRect(WIDTH, HEIGHT), innerContourColor, innerContourSize);
                break;
        }
    }

    private RectF computeInnerRect(int WIDTH, int HEIGHT){
        RectF outerRectF = new RectF(0, 0, WIDTH, HEIGHT);
        // With a width of 200, outContourWidth 4 and innerContourSize 10, the default rectangle
        // spans 14 to 186. In INNER_DRAW_RING it becomes a square from 90 to 110, centered with
        // innerContourSize as its radius.
        return innerContourDrawMode !=INNER_DRAW_RING ? new RectF(outerRectF.left + outContourWidth + innerContourSize, outerRectF.top + outContourWidth + innerContourSize,
                outerRectF.right - outContourWidth - innerContourSize, outerRectF.bottom - outContourWidth - innerContourSize)
                : new RectF(outerRectF.centerX()-innerContourSize,outerRectF.centerY()-innerContourSize,outerRectF.centerX()+innerContourSize,outerRectF.centerY()+innerContourSize);
    }

    private void drawArcLayer(Canvas canvas, Paint.Style style,int sweepAngle, boolean useCenter, RectF rectF, int contourColor, float contourWidth){
        mPaint.reset();
        mPaint.setStyle(style);
        mPaint.setAntiAlias(true);
        mPaint.setColor(contourColor);
        mPaint.setStrokeWidth(contourWidth);
        //开始画布
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        // Angles run clockwise from three o'clock, so 270 starts the arc at the top. Spin mode
        // starts instead at the moving arcStart.
        int startAngle = (WHEEL_MODE_SPIN == wheelMode ? arcStart : 270) ;
        canvas.drawArc(rectF,startAngle, sweepAngle, useCenter, mPaint);
        //结束画布
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Takes up the animator paused at detach; one never paused is left as it is.
        if (animator!=null){
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        // clearAnimation affects only View animations. The ValueAnimator is paused separately,
        // which keeps its position for the resume in onAttachedToWindow.
        clearAnimation();
        if (animator!=null){
            animator.pause();
        }
        super.onDetachedFromWindow();
    }
}
