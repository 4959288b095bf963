/*
 * Tests the app's custom Android widgets under Robolectric. Each widget is built from an attribute
 * set the way layout inflation would build it, then driven by clicks, single touch events,
 * measure, layout and draw passes, and main-looper steps. Shared helpers turn id and value pairs
 * into an attribute set, lay a view out at an exact size and draw it onto a recording canvas, and
 * send touches. Each test gets a fresh activity from setUp, which serves as the context and, where
 * needed, as the window host. The two tests that pause the choreographer unpause it as their last
 * step.
 */
package com.galmetra.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmetra.adapter.adapter.MyBaseAdapter;
import com.galmetra.control.util.InputMethodUtils;
import com.galmetra.ui.component.GuideFingerComponent;
import com.galmetra.utils.ImageUtils;
import com.galmetra.warmtown.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13, job 5: the app's custom widgets, each built with its attributes as inflation builds it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Rebuilt before every test. It is the context for each widget, and its content view hosts
     * widgets whose tests need a window, a layout pass or attach and detach events.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached to a window and are laid out when the main looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A canvas that notes the arcs, texts and lines drawn on it. */
    static class Recorder extends Canvas {
        /**
         * Each arc, text and line call, in draw order, as "arc <rounded sweep>", "text <string>"
         * or "line <colour>". Circles are only counted, so they never show up here.
         */
        final List<String> ops = new ArrayList<>();
        /**
         * The x passed to each drawText, in call order.
         */
        final List<Float> textX = new ArrayList<>();
        /**
         * For each arc, the oval's left edge and the paint's stroke width, joined by a space. With
         * a stroke width of 10 the expected entry is "5.0 10.0", an oval inset by half the stroke.
         */
        final List<String> arcs = new ArrayList<>();
        /**
         * Counts drawCircle calls. The tab badge test expects exactly one after drawing.
         */
        int circles;

        Recorder() {
            // The 400x400 bitmap gives the canvas real bounds. The four overrides record their
            // calls and do not paint, so those calls leave the bitmap blank.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            // Rounding the sweep keeps float error out of the string, so a computed 90.0 reads
            // "arc 90".
            ops.add("arc " + Math.round(sweep));
            arcs.add(oval.left + " " + paint.getStrokeWidth());
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles++;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            ops.add("text " + text);
            textX.add(x);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // %08x prints the ARGB int unsigned and zero-padded, so opaque red 0xffff0000 becomes
            // "line ffff0000".
            ops.add(String.format("line %08x", paint.getColor()));
        }
    }

    static AttributeSet attrs(Object... idsAndValues) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            b.addAttribute((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return b.build();
    }

    /** Lays the view out at the given size and draws it on a recorder. */
    static Recorder draw(View view, int w, int h) {
        // EXACTLY specs force the measured size to w by h whatever the view prefers. The layout at
        // the origin then gives it those bounds before it is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Recorder canvas = new Recorder();
        // draw() runs the whole pipeline, not just onDraw: background, onDraw, children and
        // foreground. That is why the dividers of group layouts are recorded too.
        view.draw(canvas);
        return canvas;
    }

    static void touch(View view, int action) {
        // Down time and event time are both now, at point (5,5) with no meta state.
        // dispatchTouchEvent routes the event through touch listeners and then onTouchEvent.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    public void titleBarShowsItsTitleAndCallsBack() {
        // The value is a resource reference. getTitle matching the activity's string shows the
        // reference was resolved and not kept as literal text.
        TitleBar bar = new TitleBar(activity, attrs(R.attr.titleText, "@string/app_name"));
        assertEquals(activity.getString(R.string.app_name), bar.getTitle());
        // A one-element array is a counter the lambdas can change, because captured locals must be
        // effectively final.
        int[] backs = {0};
        bar.setBackListener(v -> backs[0]++);
        bar.findViewById(R.id.titlebar_back).performClick();
        assertEquals(1, backs[0]);

        TitleBar noHome = new TitleBar(activity, attrs(R.attr.displayHome, "false"));
        noHome.setBackListener(v -> backs[0]++);
        // With displayHome false, performClick returns false: no click listener is on the back
        // view. The counter also stays at 1.
        assertFalse(noHome.findViewById(R.id.titlebar_back).performClick());
        assertEquals(1, backs[0]);

        // Both colours are given. The assertion shows that the titlebar_home text takes titleColor
        // (green), not pageTextColor.
        TitleBar coloured = new TitleBar(activity, attrs(R.attr.titleColor, "#ff00ff00", R.attr.pageTextColor, "#ffff0000"));
        assertEquals(0xff00ff00, ((TextView) coloured.findViewById(R.id.titlebar_home)).getCurrentTextColor());
    }

    @Test
    public void switchViewTogglesOnTouchAndCallsBack() {
        SwitchView sv = new SwitchView(activity, attrs(R.attr.switchCheckColor, "#ff00ff00"));
        List<Boolean> changes = new ArrayList<>();
        sv.setOnCheckedChangeListener((v, checked) -> changes.add(checked));
        // A down followed by an up toggles the switch once, so the listener gets true. The later
        // toggle() also reports, giving [true, false] in call order.
        touch(sv, MotionEvent.ACTION_DOWN);
        touch(sv, MotionEvent.ACTION_UP);
        assertTrue(sv.isChecked());
        sv.toggle();
        assertFalse(sv.isChecked());
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void tabHostSelectsTheTappedTab() {
        TabHost tabs = new TabHost(activity, attrs(R.attr.tabColor, "#ff888888", R.attr.tabSelectColor, "#ffff0000"));
        // addTextTab adds one child per call, so children 0, 1 and 2 are these tabs in this order.
        for (String label : new String[]{"小镇", "任务", "我的"}) tabs.addTextTab(label, R.drawable.icon_gold, false);
        List<String> clicks = new ArrayList<>();
        // The listener gets the tapped position and the previously selected one. "2<-0" shows that
        // tab 0 starts out selected.
        tabs.setOnTabItemClickListener((v, position, selected) -> clicks.add(position + "<-" + selected));
        tabs.getChildAt(2).performClick();
        assertEquals(Arrays.asList("2<-0"), clicks);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // The selected tab shows tabSelectColor and the others show tabColor. After the tap, tab 2
        // is red and tab 0 is grey.
        assertEquals(0xffff0000, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(0xff888888, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    /**
     * The xhdpi qualifier sets density 2, so "14sp" becomes 28 px at font scale 1. The size check
     * allows half a pixel either way.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void tabHostSizesBlendsAndBadgesItsTabs() {
        TabHost tabs = new TabHost(activity, attrs(R.attr.tabColor, "#00888888", R.attr.tabSelectColor, "#ffff0000",
                R.attr.tabTextSize, "14sp"));
        for (String label : new String[]{"小镇", "任务", "我的"}) tabs.addTextTab(label, R.drawable.icon_gold, false);
        assertEquals(28f, ((TextView) tabs.getChildAt(0)).getTextSize(), 0.5f);
        // Halfway through scrolling from page 0 to page 1. Tab 0's colour is expected at alpha
        // 127, the truncated midpoint of tabSelectColor's 255 and tabColor's 0.
        tabs.onPageScrolled(0, 0.5f, 0);
        assertEquals(127, Color.alpha(((TextView) tabs.getChildAt(0)).getCurrentTextColor()));
        // After a badge is animated onto tab 1, drawing the host at 300x60 records exactly one
        // circle.
        tabs.animateBadge(1, true);
        assertEquals(1, draw(tabs, 300, 60).circles);
        // The count must follow the tabs added after clearing, not the three added before.
        tabs.removeAllViews();
        tabs.addTextTab("小镇", R.drawable.icon_gold, false);
        assertEquals(1, tabs.getCount());
    }

    /**
     * A minimal drag adapter that ignores filter positions and drag-state changes. Each cell is a
     * TextView 100 px tall that fills its column and shows its item string.
     */
    static class Cells extends DragGridView.DragAdapter<String> {
        Cells(android.content.Context context, ArrayList<String> items) {
            super(context, items);
        }

        @Override
        public void setFilterPositions(ArrayList<Integer> filterPositions) {
        }

        @Override
        public void onDragStateChanged(int state, int position) {
        }

        @Override
        public View createView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
            // context is the field inherited from the adapter base class.
            TextView cell = new TextView(context);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return cell;
        }

        @Override
        public void bindView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
            ((TextView) view).setText(getItem(itemPosition));
        }
    }

    @Test
    public void dragGridViewReordersByDrag() {
        DragGridView grid = new DragGridView(activity, attrs(R.attr.dragScale, "0.2"));
        grid.setNumColumns(3);
        ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        grid.setAdapter(new Cells(activity, items));
        // At 300 px wide with three columns, the six 100 px cells form two rows. b is index 1 in
        // row 0, and e is index 4 in row 1, column 1.
        activity.setContentView(grid, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Running the pending layout means getChildAt returns cells that have positions.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> moves = new ArrayList<>();
        grid.setOnDragListener(new DragGridView.OnDragListener() {
            @Override
            public void onItemMoved(int item, int dragPoint) {
                moves.add(dragPoint + "->" + item);
            }

            @Override
            public void onDragEnd() {
                moves.add("end");
            }
        });
        View b = grid.getChildAt(1);
        // Calling the long-click listener directly starts a drag of item 1 (b). true means the
        // long click was consumed.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, b, 1, 1));
        View e = grid.getChildAt(4);
        long t = SystemClock.uptimeMillis();
        // A move to 10 px inside e's cell places the drag over position 4. The 500 ms idle lets
        // the move animation finish before the finger lifts.
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, e.getLeft() + 10, e.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The up event ends the drag, and the 300 ms idle lets the release finish.
        grid.onTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, e.getLeft() + 10, e.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One move is reported, from drag point 1 to item 4, then the end. The caller's list is
        // reordered in place: b leaves index 1 and lands at index 4, and c, d and e shift left.
        assertEquals(Arrays.asList("1->4", "end"), moves);
        assertEquals(Arrays.asList("a", "c", "d", "e", "b", "f"), items);
    }

    @Test
    public void dragGridViewKeepsItsSwitchAndDragsAgainAfterAQuickLift() {
        // Dragging is switched off before the adapter is set. The null listener shows that no
        // long-click handler was installed.
        DragGridView off = new DragGridView(activity, attrs());
        off.setDragEnable(false);
        off.setAdapter(new Cells(activity, new ArrayList<>(Arrays.asList("a", "b"))));
        assertNull(off.getOnItemLongClickListener());

        // The finger is lifted before the 200 ms move ends: the 100 ms release ends first.
        DragGridView grid = new DragGridView(activity, attrs(R.attr.dragScale, "0.2"));
        grid.setNumColumns(3);
        ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        grid.setAdapter(new Cells(activity, items));
        activity.setContentView(grid, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1));
        View e = grid.getChildAt(4);
        long t = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, e.getLeft() + 10, e.getTop() + 10, 0));
        // The finger lifts 50 ms after the move, while the move animation is still running.
        grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, e.getLeft() + 10, e.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once both animations have run, the list has still been reordered exactly once.
        assertEquals(Arrays.asList("a", "c", "d", "e", "b", "f"), items);
        // A second long click, on item 2, is accepted. This shows the drag state was reset even
        // though the release ended before the move.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2));
    }

    @Test
    public void circleProgressBarDrawsItsProgress() {
        CircleProgressBar bar = new CircleProgressBar(activity, attrs(R.attr.progress_style, "solid_line"));
        bar.setMax(100);
        bar.setProgress(25);
        // The expected order is the full 360° track, then 25/100 of 360 = 90°, then the "25%"
        // label.
        assertEquals(Arrays.asList("arc 360", "arc 90", "text 25%"), draw(bar, 200, 200).ops);
        bar.setProgressStrokeWidth(10);
        // The width is set twice. The arcs must still be inset by 5.0, half of 10, with no growth
        // from the repeat.
        bar.setProgressStrokeWidth(10);
        assertEquals(Arrays.asList("5.0 10.0", "5.0 10.0"), draw(bar, 200, 200).arcs);
    }

    @Test
    public void wheelViewDrawsItsProgress() {
        WheelView wheel = new WheelView(activity, attrs(R.attr.textMode, "percent", R.attr.contourMode, "ring"));
        // The assertions expect 90 to give a fraction of 0.25, which is 90 of 360, drawn as a 90°
        // arc labelled "25%".
        wheel.setProgress(90);
        assertEquals(0.25f, wheel.getFraction(), 0.001f);
        assertEquals(Arrays.asList("arc 360", "arc 90", "text 25%"), draw(wheel, 200, 200).ops);
    }

    @Test
    public void centerGridLayoutLaysOutRowsAndReportsClicks() {
        // Three columns, rows 40 px tall and 10 px apart, given as pixel dimensions.
        CenterGridLayout grid = new CenterGridLayout(activity, attrs(R.attr.raw, "3", R.attr.itemHeight, "40px",
                R.attr.verticalPadding, "10px"));
        for (int i = 0; i < 4; i++) grid.addView(new TextView(activity));
        List<Integer> clicks = new ArrayList<>();
        grid.setOnItemClickListener((view, position) -> clicks.add(position));
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        // Four children in three columns make two rows: 40 + 10 + 40 = 90.
        assertEquals(90, grid.getMeasuredHeight());
        View fourth = grid.getChildAt(3);
        // The fourth child starts row two: left 0, top 40 + 10 = 50, width 300 / 3 = 100, height
        // 40.
        assertEquals(Arrays.asList(0, 50, 100, 40), Arrays.asList(fourth.getLeft(), fourth.getTop(), fourth.getWidth(), fourth.getHeight()));
        // The third child is in column 2, so its left edge is 2 × 100 = 200.
        assertEquals(200, grid.getChildAt(2).getLeft());
        grid.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicks);
    }

    @Test
    public void centerGridLayoutTakesInflatedChildrenWithoutAColumnCount() {
        // No column count is given.
        CenterGridLayout grid = new CenterGridLayout(activity, attrs(R.attr.itemHeight, "40px"));
        List<Integer> clicks = new ArrayList<>();
        grid.setOnItemClickListener((view, position) -> clicks.add(position));
        // Each child comes with MATCH_PARENT layout params, as inflated children do.
        for (int i = 0; i < 2; i++) grid.addView(new TextView(activity), new ViewGroup.LayoutParams(-1, -1));
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The expected 80 means the two children form two 40 px rows with no gap between them.
        assertEquals(80, grid.getMeasuredHeight());
        // Children added after the listener was set still report their position on click.
        grid.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicks);
    }

    @Test
    public void centerTextViewDrawsItsTextCentred() {
        CenterTextView text = new CenterTextView(activity, attrs(R.attr.drawableMode, "top"));
        text.setCompoundDrawablesWithIntrinsicBounds(null, activity.getDrawable(R.drawable.icon_gold), null, null);
        text.setText("金币");
        Recorder canvas = draw(text, 200, 100);
        assertTrue(canvas.ops.contains("text 金币"));
        float x = canvas.textX.get(canvas.ops.indexOf("text 金币"));
        // The text's left x plus half its measured width must be 100, the centre of the 200 px
        // view, within 1 px.
        assertEquals(100f, x + text.getPaint().measureText("金币") / 2, 1f);
    }

    @Test
    public void bothTextViewDrawsItsRightText() {
        BothTextView text = new BothTextView(activity, attrs(R.attr.rightText, "@string/app_name"));
        text.setText("版本");
        assertEquals(activity.getString(R.string.app_name), text.getRightText());
        assertTrue(draw(text, 300, 60).ops.contains("text " + activity.getString(R.string.app_name)));
        // Same 300 px width, now moved so its left edge is at 100.
        text.layout(100, 0, 400, 60);
        Recorder canvas = new Recorder();
        text.draw(canvas);
        // Canvas coordinates are local to the view, so the x recorded after the move must still
        // place the text at 300 − 20 = 280.
        float x = canvas.textX.get(canvas.ops.indexOf("text " + activity.getString(R.string.app_name)));
        // centred half its width plus 20px of right padding in from the right edge
        assertEquals(280f, x + text.getPaint().measureText(activity.getString(R.string.app_name)) / 2, 1f);
    }

    @Test
    public void divideLayoutsDrawTheirDividers() {
        DivideLinearLayout list = new DivideLinearLayout(activity, attrs(R.attr.divideGravity, "top|bottom",
                R.attr.drawItemDivider, "true", R.attr.divideColor, "#ffff0000", R.attr.itemDivideColor, "#ff0000ff"));
        list.setOrientation(DivideLinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) list.addView(new TextView(activity), ViewGroup.LayoutParams.MATCH_PARENT, 30);
        // Three 30 px rows give the top and bottom lines in red first, then the two blue lines
        // between the three items.
        assertEquals(Arrays.asList("line ffff0000", "line ffff0000", "line ff0000ff", "line ff0000ff"), draw(list, 200, 90).ops);

        // The left gravity alone gives exactly one line in the divide colour.
        DivideRelativeLayout box = new DivideRelativeLayout(activity, attrs(R.attr.divideGravity, "left", R.attr.divideColor, "#ff00ff00"));
        assertEquals(Arrays.asList("line ff00ff00"), draw(box, 200, 90).ops);
        DivideTextView label = new DivideTextView(activity, attrs(R.attr.divideGravity, "bottom", R.attr.divideColor, "#ff00ff00"));
        // contains is used so that other operations recorded while the label draws do not affect
        // the check.
        assertTrue(draw(label, 200, 40).ops.contains("line ff00ff00"));
    }

    /** Runs the group's step messages one at a time (each posts the next at once). */
    static void steps(int n) {
        // runOneTask runs only the next queued main-looper task. n calls therefore advance the
        // chain n steps without it running ahead.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** With the choreographer paused, one animation frame per 100 ms of the clock. */
    static void frames(int n) {
        // idleFor moves the clock on 100 ms and runs whatever falls due in that time.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void floatGroupsMoveTheirFloatViewInsideBounds() {
        FloatGroup group = new FloatGroup(activity, attrs());
        View dot = new View(activity);
        // The tag marks the child whose margins the group moves, as the margin assertions show.
        dot.setTag("float");
        group.addView(dot, new FrameLayout.LayoutParams(50, 50));
        // Laying the group out at 400x800 first gives it its bounds before start.
        draw(group, 400, 800);
        group.start();
        steps(3);
        group.stop();
        // One more step after stop runs the message still queued.
        steps(1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dot.getLayoutParams();
        // After three steps, the margins are expected to be 6 and 506.
        assertEquals(Arrays.asList(6, 506), Arrays.asList(lp.leftMargin, lp.topMargin));

        FloatGroup1 group1 = new FloatGroup1(activity, attrs());
        View dot1 = new View(activity);
        dot1.setTag("float");
        group1.addView(dot1, new FrameLayout.LayoutParams(50, 50));
        draw(group1, 400, 800);
        group1.start();
        steps(2);
        group1.stop();
        steps(1);
        lp = (FrameLayout.LayoutParams) dot1.getLayoutParams();
        // bounds: top 750/8 = 93, bottom 750*2/8 = 187; starting at 300 it is held at 187, then goes up
        assertEquals(Arrays.asList(4, 185), Arrays.asList(lp.leftMargin, lp.topMargin));
    }

    @Test
    public void floatGroupAndWheelViewPauseWhileDetached() {
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        FloatGroup group = new FloatGroup(activity, attrs());
        View dot = new View(activity);
        dot.setTag("float");
        group.addView(dot, new FrameLayout.LayoutParams(50, 50));
        draw(group, 400, 800);
        host.addView(group, new FrameLayout.LayoutParams(400, 800));
        group.start();
        // The group is detached right after start.
        host.removeView(group);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dot.getLayoutParams();
        int top = lp.topMargin;
        steps(3);
        // Three steps while detached leave the top margin where it was.
        assertEquals(top, lp.topMargin);
        host.addView(group, new FrameLayout.LayoutParams(400, 800));
        steps(3);
        // After it is attached again, the same three steps move it down.
        assertTrue(lp.topMargin > top);
        group.stop();
        steps(1);

        // Frames only as the clock moves on (else Robolectric plays a whole animation in one idle).
        ShadowChoreographer.setPaused(true);
        WheelView wheel = new WheelView(activity, attrs(R.attr.wheelMode, "progress"));
        // Adding the progress wheel attaches it, and five frames run while it is attached.
        host.addView(wheel);
        frames(5);
        host.removeView(wheel);
        // One frame runs after removal before the fraction is sampled.
        frames(1);
        float fraction = wheel.getFraction();
        frames(3);
        // A tolerance of 0 demands no change at all across three detached frames.
        assertEquals(fraction, wheel.getFraction(), 0f);
        host.addView(wheel);
        frames(3);
        // After it is attached again, its fraction moves on.
        assertTrue(wheel.getFraction() > fraction);
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void guideFingerStopsItsPulse() {
        ShadowChoreographer.setPaused(true);
        GuideFingerComponent guide = new GuideFingerComponent();
        // The component's view is built from the activity's inflater. The finger is the child with
        // that id.
        View finger = guide.createView(LayoutInflater.from(activity)).findViewById(R.id.finger);
        guide.startAnimation();
        frames(2);
        guide.stopAnimation();
        // The scale is sampled at stop; two more frames must leave it exactly the same.
        float scale = finger.getScaleX();
        frames(2);
        assertEquals(scale, finger.getScaleX(), 0f);
        ShadowChoreographer.setPaused(false);
    }

    /** Notes each look-up of the input method service through it. */
    static class ImeContext extends ContextWrapper {
        /**
         * Counts input method service lookups made through this wrapper.
         */
        int lookups;

        ImeContext(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (Context.INPUT_METHOD_SERVICE.equals(name)) lookups++;
            return super.getSystemService(name);
        }
    }

    @Test
    public void keyboardIsShownForTheViewAsked() {
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        // Each view gets its own wrapper, so every lookup can be traced to the view it was made
        // for.
        ImeContext first = new ImeContext(activity), second = new ImeContext(activity);
        View a = new View(first), b = new View(second);
        host.addView(a);
        host.addView(b);
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodUtils.setSoftInputVisible(a, true);
        shadowOf(Looper.getMainLooper()).idle();
        int before = second.lookups;
        InputMethodUtils.setSoftInputVisible(b, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the keyboard for b must look up the service through b's context exactly once,
        // even after a call for a.
        assertEquals(before + 1, second.lookups);
    }

    @Test
    public void colourDrawableBecomesABitmap() {
        Bitmap bitmap = ImageUtils.drawableToBitmap(new ColorDrawable(Color.RED));
        // The bitmap's top-left pixel must be the drawable's colour.
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }

    @Test
    public void grayImageViewGreysWhilePressed() {
        GrayImageView image = new GrayImageView(activity, attrs());
        image.setImageResource(R.drawable.icon_gold);
        touch(image, MotionEvent.ACTION_DOWN);
        // While pressed, the image has a colour filter; releasing it clears the filter back to
        // null.
        assertNotNull(image.getColorFilter());
        touch(image, MotionEvent.ACTION_UP);
        assertNull(image.getColorFilter());
    }
}
