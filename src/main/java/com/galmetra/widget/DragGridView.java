/*
 * Provides a grid whose items are reordered by long-pressing and dragging. setAdapter requires a
 * DragAdapter, attaches the long-click listener and blocks position 0. A long press takes a
 * snapshot of the item and enters STATE_DRAGGING. Touch moves then animate views toward a new slot
 * (STATE_MOVING), and the adapter data is swapped when the last animation ends. Lifting or
 * cancelling the touch enters STATE_RELEASED, animates the snapshot back into its cell and returns
 * to STATE_IDLE. dragState, dragPosition, filterPositions and the two-slot itemFractions array are
 * shared between the touch handlers, the animations and dispatchDraw, which paints the floating
 * snapshot.
 */
package com.galmetra.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galmetra.adapter.adapter.MyBaseAdapter;
import com.galmetra.utils.Loger;
import com.galmetra.warmtown.R;

import java.util.ArrayList;

public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
    private static final int DEFAULT_MODE = 0;
    private static final int DEFAULT_FLAG = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_MOVING = 2;
    public static final int STATE_RELEASED = 3;
    /**
     * Adapter position of the dragged item; moveItem updates it after each completed move, so it
     * always names the cell the snapshot returns to.
     */
    public int dragPosition;
    /**
     * Positions that cannot start a drag, cannot be a drop target and never receive item clicks.
     */
    private final ArrayList<Integer> filterPositions;
    private Paint bitmapPaint;
    private DragAdapter dragAdapter;
    /**
     * Extra size at full pickup, as a fraction of the item: 0.2 makes the snapshot 20% wider and
     * taller.
     */
    private float dragScale;
    private int dragState;
    private Bitmap dragBitmap;
    private Rect dragRect;
    private int touchX;
    private int touchY;
    private OnDragListener dragListener;
    private boolean dragEnabled;
    /**
     * Index 0 is the pickup animation's progress and index 1 is the release animation's progress,
     * each from 0 to 1.
     */
    private float[] itemFractions;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag so the grid takes part in drawing, and dispatchDraw can
        // paint the floating snapshot.
        setWillNotDraw(false);

        itemFractions = new float[2];
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filterPositions = new ArrayList<>();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DragGridView);
        dragScale = array.getFloat(R.styleable.DragGridView_dragScale, 0);
        int dragScrollerColor = array.getColor(R.styleable.DragGridView_dragColor, 0);
        float scrollerSpeed = array.getDimension(R.styleable.DragGridView_scrollSpeed, 0);
        float scrollerAreaHeight = array.getDimension(R.styleable.DragGridView_scrollerAreaHeight, 0);
        int scrollerType = array.getInteger(R.styleable.DragGridView_scrollType, 3);
        dragEnabled = array.getBoolean(R.styleable.DragGridView_dragEnable, true);

        array.recycle();
    }

    public void setDragEnable(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        // Without an adapter the flag is only stored; setAdapter calls this again so the flag
        // takes effect then.
        if (dragAdapter == null) {
            return;
        }
        if (dragEnabled) {
            setOnItemLongClickListener(this);
        } else {
            setOnItemLongClickListener(null);
        }
        invalidate();
    }

    public void setFilterPosition(int... positions) {
        if (positions == null) {
            return;
        }
        for (int i = 0; i < positions.length; i++) {
            // Positions are appended and never removed, so repeated calls (including each
            // setAdapter) can add duplicates; contains checks are unaffected.
            filterPositions.add(positions[i]);
        }
        if (dragAdapter != null) {
            dragAdapter.setFilterPositions(filterPositions);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both the intercept and the touch paths feed handleTouch, so the grid sees moves even
        // while a child would take them; a second handling of the same event repeats the same
        // coordinates, and finishDrag ignores a repeat.
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    private void handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touch coordinates are recorded on every down or move, even when no drag is
                // active, because dispatchDraw centres the snapshot on them.
                updateDragPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                break;
        }
    }

    private void updateDragPosition(int curX, int curY) {
        touchX = curX;
        touchY = curY;

        if (STATE_DRAGGING == dragState && dragBitmap != null && dragPosition != INVALID_POSITION) {
            int item = pointToPosition(curX, curY);
            // Only a real, unfiltered cell counts as a target; moving over a gap or a blocked item
            // leaves the layout unchanged.
            if ((INVALID_POSITION != item) && !filterPositions.contains(item)) {
                if (dragPosition != item) {
                    // Entering STATE_MOVING blocks further moves until moveItem puts the state
                    // back, so one slide finishes before the next starts.
                    dragState = STATE_MOVING;
                    // The dragged view slides straight to the target slot; its animation triggers
                    // nothing, so only one animation starts the data swap.
                    animateItemMove(dragPosition, item, false, null);
                    Loger.log("dragPosition:" + dragPosition + " position:" + item);
                    int start = dragPosition, end = item;
                    boolean isLeft = start > end;
                    // Shift every item between the target and the dragged one by one slot
                    for (int i = end; isLeft ? i < start : i > start; ) {
                        int offset = isLeft ? i + 1 : i - 1;
                        // Exactly one shifted view is the one next to the original slot, and its
                        // animation end runs moveItem: dragging 5 to 2 shifts 2, 3 and 4 to 3, 4
                        // and 5, and the view at 4 triggers moveItem(5, 2).
                        boolean isLast = isLeft ? i == start - 1 : i - 1 == start;
                        animateItemMove(i, offset, isLast, () -> moveItem(start, end));
                        i = isLeft ? i + 1 : i - 1;
                    }
                    if (dragListener != null) {
                        // The listener receives the target position first and the original
                        // position second, before the data has been swapped.
                        dragListener.onItemMoved(item, start);
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Moves the item by adjacent swaps so every item in between shifts one slot. For 2 to 5 the
     * swaps are (2,3), (3,4), (4,5), because ++current is evaluated after the first argument. Equal
     * positions swap nothing but still reset the state.
     */
    private void moveItem(int dragPosition, int position) {
        int current = dragPosition, target = position;
        if (current < target) {
            if (1 < (target - current)) {
                for (; current < target; ) {
                    dragAdapter.swapItems(current, ++current);
                }
            }else {
                dragAdapter.swapItems(current, target);
            }
        } else if (current > target) {
            if (1 < (current - target)) {
                for (; current > target; ) {
                    dragAdapter.swapItems(current, --current);
                }
            }else {
                dragAdapter.swapItems(current, target);
            }
        }
        this.dragPosition = target;
        // A finger lifted during the move has released the drag already; that state stays.
        if (STATE_MOVING == dragState) {
            this.dragState = STATE_DRAGGING;
        }
        // The data is swapped after the slide animations have cleared, so refreshing the views
        // puts the contents into the slots the views were shown moving to.
        dragAdapter.notifyDataSetChanged();
    }

    private void animateItemMove(int from, int to, boolean post, Runnable executeOnEnd) {
        // Both positions are resolved to currently visible child views, and their hit rects give
        // the slot-to-slot pixel distance.
        View firstView = getViewAtPosition(from);
        View secondView = getViewAtPosition(to);
        Rect rect = new Rect();
        firstView.getHitRect(rect);
        Rect rect2 = new Rect();
        secondView.getHitRect(rect2);
        TranslateAnimation animation = new TranslateAnimation(0, rect2.left - rect.left, 0, rect2.top - rect.top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);//动画的执行时间
        //动画执行完后是否停留在执行完的状态
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 清除动画
                firstView.clearAnimation();
                if (post && executeOnEnd != null) {
                    executeOnEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        firstView.startAnimation(animation);
    }

    private void finishDrag() {
        // The guard makes repeated up or cancel events harmless; it also means a plain tap while
        // idle runs the release animation and onDragEnd once.
        if(STATE_RELEASED != dragState){
            dragState = STATE_RELEASED;
            // After the 100ms release animation, resetDrag frees the snapshot and returns to idle;
            // onLongClick requires idle, so no new drag can start before then.
            animateItemFraction(1, this::resetDrag);
            requestDisallowInterceptTouchEvent(false);
            if(dragListener != null){
                dragListener.onDragEnd();
            }
        }
    }

    private void resetDrag(){
        recycleBitmap();
        dragState = STATE_IDLE;
        View view = getChildAt(dragPosition);
        if(view != null){
            view.setSelected(false);
        }
        dragAdapter.onDragStateChanged(dragState,INVALID_POSITION);
    }

    public View getViewAtPosition(int position) {
        int firstPosition = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();

        if ((position < firstPosition) || (position > lastPosition)) {
            return null;
        }
        // Adapter positions are mapped to child indexes by subtracting the first visible position;
        // cells that are off screen give null.
        return getChildAt(position - firstPosition);
    }

    private void recycleBitmap() {
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
            dragBitmap = null;
            invalidate();
        }
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        if(adapter instanceof DragAdapter){
            dragAdapter = ((DragAdapter) adapter);
        }else {
            // Every adapter must be a DragAdapter, because the drag logic calls its swap, filter
            // and state callbacks.
            throw new IllegalArgumentException("mAdapter 必须继承DragAdapter");
        }
        super.setAdapter(adapter);
        setDragEnable(dragEnabled);
        // Position 0 is always blocked once an adapter is set.
        setFilterPosition(0);
    }

    public void animateItemFraction(int index,Runnable runnable){
        // A one-value float animator runs its fraction from 0 to 1, and the update listener stores
        // the interpolated fraction in the chosen slot.
        ValueAnimator animator = ValueAnimator.ofFloat(1);
        animator.setDuration(100);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> updateItemFraction(index,animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(runnable != null){
                    runnable.run();
                }
            }
        });
        animator.start();
    }

    private void updateItemFraction(int index,ValueAnimator animation) {
        itemFractions[index] = animation.getAnimatedFraction();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take the full height of its content
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect rect;
        if(dragBitmap != null){
            int centerX = touchX;
            int centerY = touchY;
            int w = dragRect.width();
            int h = dragRect.height();
            if(STATE_RELEASED != dragState){
                // The snapshot grows by half the extra size on each side: for a 200px item with
                // dragScale 0.2 at full pickup, offsetX is 40/2 = 20, so the drawn rect is 240px
                // wide.
                int offsetX = (int) ((dragRect.width() * dragScale * itemFractions[0])) / 2;
                int offsetY = (int) ((dragRect.height() * dragScale * itemFractions[0])) / 2;
                Point point = computeDragCenter(centerX, centerY, w + offsetX, h + offsetY);
                rect = new Rect(point.x - w / 2 - offsetX, point.y - h / 2 - offsetY, point.x + w / 2
                        + offsetX, point.y + h / 2 + offsetY);
            }else{
                // During release, the extra size shrinks as itemFractions[1] rises, so the
                // snapshot returns to its natural size.
                int offsetX = (int) ((dragRect.width() * dragScale * (1 - itemFractions[1]))) / 2;
                int offsetY = (int) ((dragRect.height() * dragScale * (1 - itemFractions[1]))) / 2;
                Point point = computeDragCenter(centerX, centerY, w + offsetX, h + offsetY);
                rect = new Rect(point.x - w / 2 - offsetX, point.y - h / 2 - offsetY, point.x + w / 2
                        + offsetX, point.y + h / 2 + offsetY);
                View view = getViewAtPosition(dragPosition);
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);

                // Each edge is moved toward the matching edge of the item's current cell in
                // proportion to the release progress; at progress 1 the snapshot exactly covers
                // the cell.
                rect.left = (int) (rect.left - ((rect.left - hitRect.left) * itemFractions[1]));
                rect.top = (int) (rect.top - ((rect.top - hitRect.top) * itemFractions[1]));
                rect.right = (int) (rect.right - ((rect.right - hitRect.right) * itemFractions[1]));
                rect.bottom = (int) (rect.bottom - ((rect.bottom - hitRect.bottom) * itemFractions[1]));
            }
            canvas.drawBitmap(dragBitmap,null,rect,bitmapPaint);
        }
    }

    private Point computeDragCenter(int x, int y, int w, int h) {
        int dw = getWidth();
        int dh = getHeight();
        Point p = new Point(x, y);
        // The centre is pushed inward so that half of the given size stays on screen: in a 720px
        // wide grid with size 220, a touch at x=700 gives 810 > 720, so the centre becomes 610.
        if (x + w / 2 < w) {
            p.x = w / 2;
        }
        if (y + h / 2 < h) {
            p.y = h / 2;
        }
        if (x + w / 2 > dw) {
            p.x = dw - w/2;
        }
        if (y + h / 2 > dh) {
            p.y = dh - h/2;
        }
        return p;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Every item click listener is wrapped so that clicks on blocked positions are silently
        // dropped.
        super.setOnItemClickListener((parent, view, position, id) ->
                dispatchItemClick(listener, parent, view, position, id));
    }

    private void dispatchItemClick(OnItemClickListener listener, AdapterView<?> parent,
                                   View view, int position, long id) {
        if(listener == null) {return;}
        if(!filterPositions.contains(position)){
            listener.onItemClick(parent,view,position,id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Loger.log("position:" + position);
        // A drag starts only from idle.
        if((STATE_IDLE == dragState) && !filterPositions.contains(position) && (position != INVALID_POSITION)){
            dragPosition = position;
            view.setSelected(true);
            dragRect = new Rect();
            view.getHitRect(dragRect);
            // The drawing cache is rebuilt from the view as it is now, and createBitmap copies it,
            // so the snapshot is independent of later cache changes.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
            // Pickup growth is animated in slot 0 while the state switches at once, so moves are
            // accepted during the grow animation.
            animateItemFraction(0,null);
            dragState = STATE_DRAGGING;
            dragAdapter.onDragStateChanged(dragState,position);
            // The parent is told not to intercept, so a scrolling container will not take over the
            // finger while it drags.
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Adapter base class for the grid: besides holding the list through MyBaseAdapter, it receives
     * the blocked positions and is told when a drag starts (STATE_DRAGGING with the item's
     * position) and ends (STATE_IDLE with INVALID_POSITION).
     */
    public static abstract class DragAdapter<T> extends MyBaseAdapter<T>{
        public DragAdapter(Context context, ArrayList<T> list) {
            super(context, list);
        }

        abstract public void setFilterPositions(ArrayList<Integer> filterPositions);

        public abstract void onDragStateChanged(int state,int position);
    }

    /**
     * onItemMoved gets the target position, then the original position of each accepted move;
     * onDragEnd fires when the finger lifts or the touch is cancelled.
     */
    public interface OnDragListener {
        void onItemMoved(int item,int dragPoint);

        void onDragEnd();
    }
}
