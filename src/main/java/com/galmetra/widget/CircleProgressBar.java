/*
 * Draws a ProgressBar's value as a circular indicator in one of three modes: a ring of tick marks,
 * a filled pie, or a stroked arc, optionally over a filled background disc and under a centred
 * text. The constructor forces determinate mode, reads styled attributes into fields, then
 * configures four paints from those fields. onSizeChanged derives the centre, radius and arc
 * rectangle and builds the gradient shader, and onDraw layers the background, progress and text on
 * each frame. Setters store the field, push the change into whichever paint or shader caches it,
 * then invalidate; fields that are read only at draw time just invalidate.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galmetra.control.util.UnitUtils;
import com.galmetra.warmtown.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class CircleProgressBar extends ProgressBar {
    /**
     * Values of the progress_shader attribute, choosing the gradient type updateShader builds when
     * the start and end colours differ.
     */
    private final static int SHADER_LINEAR = 0;
    private final static int SHADER_RADIAL = 1;
    private final static int SHADER_SWEEP = 2;

    /**
     * Values of the progress_style attribute: STROKE draws tick marks, FILL a pie slice with
     * filled paints, SWEEP a stroked arc; drawProgress falls back to tick marks for any other
     * value.
     */
    private final static int STYLE_STROKE = 0;
    private final static int STYLE_FILL = 1;
    private final static int STYLE_SWEEP = 2;

    /**
     * Canvas angles grow clockwise from the positive x axis, so -90 puts the start of every arc
     * and of the sweep gradient at twelve o'clock.
     */
    private final static float START_ANGLE = -90;
    private static final int DEFAULT_LINE_COUNT = 45;
    private static final float DEFAULT_TEXT_SIZE = 11;
    private static final float DEFAULT_LINE_WIDTH = 4;
    private static final float DEFAULT_STROKE_WIDTH = 1;
    private static final String DEFAULT_COLOR = "#fff2a670";
    private static final String DEFAULT_FORMAT_PATTERN = "%d%%";
    private static final String DEFAULT_BACKGROUND_COLOR = "#ffe3e3e5";

    /**
     * Square drawing rectangle for the arcs, recomputed on size or stroke-width change and shrunk
     * by half the stroke width so the stroke stays inside the view.
     */
    private final RectF arcBounds = new RectF();
    /**
     * Reused buffer that getTextBounds fills on each frame, so onDraw does not allocate a new
     * Rect.
     */
    private final Rect textBounds = new Rect();

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set in onSizeChanged; all three are zero until the first layout, so drawing or building a
     * shader before then uses a zero-size circle.
     */
    private float radius;
    private float centerX;
    private float centerY;

    private int backgroundColor;
    private boolean showText;
    private int lineCount;
    private String progressTextFormatPattern;
    private int style;
    private float progressStrokeWidth;
    private float lineWidth;
    private float progressTextSize;
    private int progressStartColor;
    private int progressEndColor;
    private int progressTextColor;
    private int shader;
    private Paint.Cap cap;
    private int progressBackgroundColor;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs right after the superclass constructor and before attributes are read, so
        // ProgressBar's own indeterminate setup is overridden before anything is drawn.
        disableIndeterminate();
        readAttributes(context, attrs);
        setupPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        backgroundColor = array.getColor(R.styleable.CircleProgressBar_background_color, Color.TRANSPARENT);
        showText = array.getBoolean(R.styleable.CircleProgressBar_progress_text_visible, true);
        lineCount = array.getInt(R.styleable.CircleProgressBar_progress_tick_count, DEFAULT_LINE_COUNT);
        // hasValue separates an absent attribute from a present one, so the default pattern "%d%%"
        // applies only when the attribute is missing; it is given the integer progress, so 42
        // becomes "42%".
        progressTextFormatPattern = array.hasValue(R.styleable.CircleProgressBar_progress_text_format_pattern) ? array.getString(R.styleable.CircleProgressBar_progress_text_format_pattern) : DEFAULT_FORMAT_PATTERN;
        style = array.getInt(R.styleable.CircleProgressBar_progress_style, STYLE_STROKE);
        shader = array.getInt(R.styleable.CircleProgressBar_progress_shader, SHADER_LINEAR);
        // The integer attribute indexes Paint.Cap's enum order (BUTT, ROUND, SQUARE), so the
        // attribute values must stay within 0 to 2.
        cap = array.hasValue(R.styleable.CircleProgressBar_progress_stroke_cap) ? Paint.Cap.values()[array.getInt(R.styleable.CircleProgressBar_progress_stroke_cap, 0)] : Paint.Cap.BUTT;

        // Defaults are given in dp and converted to pixels for the current display density;
        // attribute values arrive as pixel sizes already.
        lineWidth = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progress_tick_width, UnitUtils.dpToPx(getContext(), DEFAULT_LINE_WIDTH));
        progressTextSize = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progress_text_size, UnitUtils.dpToPx(getContext(), DEFAULT_TEXT_SIZE));
        progressStrokeWidth = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progress_stroke_width, UnitUtils.dpToPx(getContext(), DEFAULT_STROKE_WIDTH));

        progressStartColor = array.getColor(R.styleable.CircleProgressBar_progress_start_color, Color.parseColor(DEFAULT_COLOR));
        progressEndColor = array.getColor(R.styleable.CircleProgressBar_progress_end_color, Color.parseColor(DEFAULT_COLOR));
        progressTextColor = array.getColor(R.styleable.CircleProgressBar_progress_text_color, Color.parseColor(DEFAULT_COLOR));
        progressBackgroundColor = array.getColor(R.styleable.CircleProgressBar_progress_background_color, Color.parseColor(DEFAULT_BACKGROUND_COLOR));

        // Recycling hands the TypedArray back to the framework, so it must come after the last
        // read.
        array.recycle();
    }

    /**
     * The paints cache values copied from the fields, which is why the setters for style, stroke
     * width, cap and colours also update the paints; the background and progress paints share
     * style, width and cap so the unfilled track lines up with the filled part.
     */
    private void setupPaints() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(progressTextSize);

        // Only STYLE_FILL fills; both the STROKE ticks and the SWEEP arcs use stroked lines.
        progressPaint.setStyle(style == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setColor(progressStartColor);
        progressPaint.setStrokeCap(cap);

        backgroundPaint.setStyle(style == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(progressStrokeWidth);
        backgroundPaint.setColor(progressBackgroundColor);
        backgroundPaint.setStrokeCap(cap);

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(backgroundColor);
    }

    /**
     * Equal start and end colours need no gradient, so the shader is cleared and the plain colour
     * is used; otherwise the gradient depends on the current centre, radius and arc bounds, so it
     * must be rebuilt after those change. An unknown shader value leaves shaderObject null, which
     * also removes any gradient.
     */
    private void updateShader() {
        if (progressStartColor == progressEndColor) {
            progressPaint.setShader(null);
            progressPaint.setColor(progressStartColor);
            return;
        }

        Shader shaderObject = null;
        switch (shader) {
            case SHADER_LINEAR:
                // Vertical gradient running from the top edge of the arc rectangle to its bottom
                // edge.
                shaderObject = new LinearGradient(arcBounds.left, arcBounds.top, arcBounds.left, arcBounds.bottom, progressStartColor, progressEndColor, Shader.TileMode.CLAMP);
                break;
            case SHADER_RADIAL:
                shaderObject = new RadialGradient(centerX, centerY, radius, progressStartColor, progressEndColor, Shader.TileMode.CLAMP);
                break;
            case SHADER_SWEEP:
                // Worked numbers: a stroke width of 4 and a radius of 100 give 4 / π * 2 / 100 ≈
                // 0.0255 rad, about 1.46°.
                float angle = (float) (progressStrokeWidth / Math.PI * 2 / radius); // In radians
                // The gradient is rotated back by that angle so its start sits slightly before
                // twelve o'clock, except for butt caps in sweep style, where it starts exactly at
                // -90; with the numbers above the rotation is -91.46°.
                float offset = (float) (START_ANGLE - (cap == Paint.Cap.BUTT && style == STYLE_SWEEP ? 0 : Math.toDegrees(angle)));

                // SweepGradient starts at the positive x axis; the matrix below rotates it about
                // the centre to line up with the arcs' start angle.
                shaderObject = new SweepGradient(centerX, centerY, new int[]{progressStartColor, progressEndColor}, new float[]{0, 1});

                Matrix matrix = new Matrix();
                matrix.postRotate(offset, centerX, centerY);
                shaderObject.setLocalMatrix(matrix);
                break;
        }

        progressPaint.setShader(shaderObject);
    }

    // Force determinate mode through ProgressBar's private fields
    private void disableIndeterminate() {
        // If a field is absent on the running platform, the exception is printed and the fields
        // after it are left unset, because all three sets share one try block.
        try {
            Field indeterminateField = ProgressBar.class.getDeclaredField("mOnlyIndeterminate");
            indeterminateField.setAccessible(true);
            indeterminateField.set(this, false);

            indeterminateField = ProgressBar.class.getDeclaredField("mIndeterminate");
            indeterminateField.setAccessible(true);
            indeterminateField.set(this, false);

            Field indeterminateDrawableField = ProgressBar.class.getDeclaredField("mCurrentDrawable");
            indeterminateDrawableField.setAccessible(true);
            indeterminateDrawableField.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawBackgroundCircle(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    private void drawBackgroundCircle(Canvas canvas) {
        // TRANSPARENT, the attribute default, skips the disc entirely rather than drawing an
        // invisible circle.
        if (backgroundColor != Color.TRANSPARENT)
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private void drawText(Canvas canvas) {
        if (!showText)
            return;

        // Draw text
        String text = String.format(progressTextFormatPattern, getProgress());

        // Size and colour are applied on every draw, so setProgressTextSize and
        // setProgressTextColor only need to invalidate.
        textPaint.setTextSize(progressTextSize);
        textPaint.setColor(progressTextColor);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centre alignment handles x; y is the baseline, pushed down by half the measured text
        // height (integer division, so text 15 px tall moves down 7 px) so the glyphs sit roughly
        // centred.
        canvas.drawText(text, centerX, centerY + textBounds.height() / 2, textPaint);
    }

    private void drawProgress(Canvas canvas) {
        switch (style) {
            case STYLE_FILL:
                drawPieProgress(canvas);
                break;
            case STYLE_SWEEP:
                drawArcProgress(canvas);
                break;
            case STYLE_STROKE:
            default:
                drawLines(canvas);
                break;
        }
    }

    private void drawLines(Canvas canvas) {
        // Ticks are spaced evenly around the whole circle; 45 ticks gives 2π/45 rad, which is 8°
        // apart.
        float rads = (float) (Math.PI * 2 / lineCount);
        float outerRadius = radius;
        float innerRadius = radius - lineWidth;

        // Progress line count
        int progressLineCount = (int) ((float) getProgress() / (float) getMax() * lineCount);

        for (int i = 0; i < lineCount; i++) {
            // sin for x and minus cos for y put tick 0 at twelve o'clock and advance clockwise;
            // each tick runs radially from innerRadius out to the edge, lineWidth long.
            float startX = centerX + innerRadius * (float) Math.sin(i * rads);
            float startY = centerY - innerRadius * (float) Math.cos(i * rads);

            float stopX = centerX + outerRadius * (float) Math.sin(i * rads);
            float stopY = centerY - outerRadius * (float) Math.cos(i * rads);

            if (i < progressLineCount)
                canvas.drawLine(startX, startY, stopX, stopY, progressPaint);
            else
                canvas.drawLine(startX, startY, stopX, stopY, backgroundPaint);
        }
    }

    private void drawPieProgress(Canvas canvas) {
        // The full circle is drawn first in the background paint, then the progress slice over it;
        // useCenter true on the progress call closes the slice to the centre to form a pie.
        canvas.drawArc(arcBounds, START_ANGLE, 360, false, backgroundPaint);
        // The sweep is progress as a fraction of 360°, so progress 25 of max 100 gives 90°.
        canvas.drawArc(arcBounds, START_ANGLE, getProgress() * 360f / getMax(), true, progressPaint);
    }

    private void drawArcProgress(Canvas canvas) {
        canvas.drawArc(arcBounds, START_ANGLE, 360, false, backgroundPaint);
        // Same arc as the pie but not joined to the centre, leaving a stroked ring segment over
        // the full-circle track.
        canvas.drawArc(arcBounds, START_ANGLE, getProgress() * 360f / getMax(), false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division happens before the cast, so an odd width of 301 gives a centre of 150;
        // the radius is the smaller half so the circle fits the shorter side.
        centerX = (float) (w / 2);
        centerY = (float) (h / 2);
        radius = Math.min(centerX, centerY);

        arcBounds.top = centerY - radius;
        arcBounds.bottom = centerY + radius;
        arcBounds.left = centerX - radius;
        arcBounds.right = centerX + radius;

        // The shader is built from the full, unshrunk rectangle before the inset, so a linear
        // gradient spans the whole circle height; the inset then keeps half the stroke from being
        // clipped at the edges.
        updateShader();
        arcBounds.inset(progressStrokeWidth / 2, progressStrokeWidth / 2);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        circlePaint.setColor(backgroundColor);
        invalidate();
    }

    public void setProgressTextFormatPattern(String progressTextFormatPattern) {
        this.progressTextFormatPattern = progressTextFormatPattern;
        invalidate();
    }

    public String getProgressTextFormatPattern() {
        return progressTextFormatPattern;
    }


    public void setProgressStrokeWidth(float progressStrokeWidth) {
        // The rectangle is rebuilt from the current centre and radius, then the shader is built
        // before insetting, in the same order as onSizeChanged, so both paths give the same
        // bounds.
        this.progressStrokeWidth = progressStrokeWidth;
        progressPaint.setStrokeWidth(progressStrokeWidth);
        backgroundPaint.setStrokeWidth(progressStrokeWidth);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        updateShader();
        arcBounds.inset(progressStrokeWidth / 2, progressStrokeWidth / 2);
        invalidate();
    }

    public float getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
        invalidate();
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public void setProgressStartColor(int progressStartColor) {
        // updateShader compares both colours, so making this equal to the end colour switches back
        // to a flat colour.
        this.progressStartColor = progressStartColor;
        updateShader();
        invalidate();
    }

    public int getProgressStartColor() {
        return progressStartColor;
    }

    public void setProgressEndColor(int progressEndColor) {
        this.progressEndColor = progressEndColor;
        updateShader();
        invalidate();
    }

    public int getProgressEndColor() {
        return progressEndColor;
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
        invalidate();
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        backgroundPaint.setColor(progressBackgroundColor);
        invalidate();
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        // drawLines reads lineCount and lineWidth directly on each frame, so no paint needs
        // updating.
        this.lineCount = lineCount;
        invalidate();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        // Only the paint styles change here; the sweep shader rotation, which also depends on
        // style and cap, is next rebuilt when the size, a colour, the shader or the stroke width
        // changes, and setCap works the same way.
        this.style = style;
        progressPaint.setStyle(this.style == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStyle(this.style == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    public int getShader() {
        return shader;
    }

    public void setShader(int shader) {
        this.shader = shader;
        updateShader();
        invalidate();
    }

    public Paint.Cap getCap() {
        return cap;
    }

    public void setCap(Paint.Cap cap) {
        this.cap = cap;
        progressPaint.setStrokeCap(cap);
        backgroundPaint.setStrokeCap(cap);
        invalidate();
    }

    /**
     * Source-only marker annotations with no members; nothing in this class applies them.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ShaderMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface Style {
    }
}
