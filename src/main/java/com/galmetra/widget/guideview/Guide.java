/*
 * Covers the activity's decor view with a MaskView. show converts the target's window position
 * into decor coordinates, pads it into a highlight rectangle, adds one child per component,
 * attaches the mask and notifies the listener. dismiss detaches the mask and notifies again.
 * MaskView fills the whole view except the highlight, cut out with even-odd fill, and lays out
 * each component's view against that rectangle. The maskView field doubles as the shown flag, so
 * show and dismiss each act once per cycle.
 */
package com.galmetra.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen mask over the activity that darkens everything but the target, with the
 * components placed around the target. A tap anywhere dismisses it.
 */
public class Guide {
    /**
     * Source of the target, padding, components, listener, alpha, style and corner, read in show
     * and again on each draw.
     */
    private final GuideBuilder builder;
    /**
     * Non-null exactly while shown; show and dismiss test it so repeated calls do nothing.
     */
    private MaskView maskView;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /**
     * Does nothing without an activity or target, or while already shown.
     */
    public void show(Activity activity) {
        if (activity == null || builder.target == null || maskView != null) {
            return;
        }
        // The decor view is the window's root, so the mask covers the whole window, not just the
        // content view.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int[] target = new int[2];
        int[] origin = new int[2];
        builder.target.getLocationInWindow(target);
        // Subtracting the decor's own window position turns the target's window coordinates into
        // decor-local ones, the space the mask's children are laid out in.
        decor.getLocationInWindow(origin);
        // highlightPadding is in dp: 8 dp at density 2.75 pads 22 px on each side.
        float padding = builder.highlightPadding * density;
        // Target at window (100, 300), decor at (0, 0), size 200×80, padding 22 gives left 78, top
        // 278, right 322, bottom 402.
        RectF rect = new RectF(target[0] - origin[0] - padding, target[1] - origin[1] - padding,
                target[0] - origin[0] + builder.target.getWidth() + padding,
                target[1] - origin[1] + builder.target.getHeight() + padding);

        maskView = new MaskView(activity, rect, density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Components and child views are added in the same order, so child i pairs with
        // components.get(i) in onLayout.
        for (Component component : builder.components) {
            View view = component.createView(inflater);
            maskView.components.add(component);
            maskView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Any tap that reaches the mask dismisses it, including one on the highlighted target.
        maskView.setOnClickListener(v -> dismiss());
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            // Called after the mask is attached, so the listener sees it in place.
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        // If the mask already has no parent, removal is skipped and the state is still reset.
        if (parent != null) {
            parent.removeView(maskView);
        }
        // Cleared before the callback, so the listener may call show again.
        maskView = null;
        if (builder.listener != null) {
            builder.listener.onDismissed();
        }
    }

    /**
     * Non-static so it reads the builder's alpha, style and corner directly.
     */
    private class MaskView extends ViewGroup {
        private final RectF rect;
        private final float density;
        private final List<Component> components = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context, RectF rect, float density) {
            super(context);
            this.rect = rect;
            this.density = density;
            // ViewGroups skip onDraw by default; the mask needs it to paint.
            setWillNotDraw(false);
            // Being clickable, it takes every touch its children don't, so nothing beneath the
            // mask receives taps.
            setClickable(true);
            // maskAlpha is clamped to 0..255: 300 gives a fully opaque mask and -5 a fully clear
            // one.
            paint.setColor(Color.argb(Math.max(0, Math.min(255, builder.maskAlpha)), 0, 0, 0));
            // Under EVEN_ODD, the highlight shape inside the full rectangle is crossed twice, so
            // it stays unfilled and forms the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // UNSPECIFIED lets each component's view take its natural size, unconstrained by the
            // screen.
            measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The mask takes the full size granted by its MATCH_PARENT params.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Relies on the child and component lists staying aligned; show is the only place
                // that grows them, always both together.
                Component component = components.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // Any fit value other than FIT_CENTER counts as start.
                boolean center = component.getFitPosition() == Component.FIT_CENTER;
                float x;
                float y;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = rect.left - w;
                        // ANCHOR_LEFT with FIT_CENTER, a 100×40 view and the rect 78..322 ×
                        // 278..402 gives x = 78 − 100 = −22 and y = 340 − 20 = 320.
                        y = center ? rect.centerY() - h / 2f : rect.top;
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = rect.right;
                        y = center ? rect.centerY() - h / 2f : rect.top;
                        break;
                    case Component.ANCHOR_TOP:
                        x = center ? rect.centerX() - w / 2f : rect.left;
                        y = rect.top - h;
                        break;
                    // ANCHOR_BOTTOM and any unknown anchor place the view below the target.
                    default:
                        x = center ? rect.centerX() - w / 2f : rect.left;
                        y = rect.bottom;
                        break;
                }
                // Offsets are in dp: xOffset 10 at density 2.75 adds 27.5 before rounding.
                int left = Math.round(x + component.getXOffset() * density);
                int top = Math.round(y + component.getYOffset() * density);
                child.layout(left, top, left + w, top + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Rebuilt on each draw because the view's size may change between layouts.
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (builder.highlightStyle == GuideBuilder.STYLE_CIRCLE) {
                // The radius is half the longer side, so a wide rect is covered across its width
                // but the circle reaches past its top and bottom: 244×124 gives radius 122.
                path.addCircle(rect.centerX(), rect.centerY(),
                        Math.max(rect.width(), rect.height()) / 2f, Path.Direction.CW);
            } else {
                // highlightCorner is in dp and is converted to px here.
                float corner = builder.highlightCorner * density;
                path.addRoundRect(rect, corner, corner, Path.Direction.CW);
            }
            // One fill paints the dim area and leaves the hole clear.
            canvas.drawPath(path, paint);
        }
    }
}
