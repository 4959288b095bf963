/*
 * Lays its children out as a fixed-column grid of equal-sized cells. onMeasure gives every child
 * the same exact width, derived from the available width and column count, and the exact
 * itemHeight, then sizes itself to the number of rows needed. onLayout places children row by row
 * in add order, wrapping after the last column. Each added child gets a click listener that
 * reports its position to a single OnItemClickListener.
 */
package com.galmetra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galmetra.adapter.recycler.MyRecyclerViewAdapter;
import com.galmetra.listener.OnDelayedClickListener;
import com.galmetra.warmtown.R;

public class CenterGridLayout extends ViewGroup {

    private MyRecyclerViewAdapter.OnItemClickListener onItemClickListener;
    private int columns;
    private float itemHeight;
    private float horizontalPadding;
    private float verticalPadding;

    public CenterGridLayout(Context context) {
        this(context, null, 0);
    }

    public CenterGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CenterGridLayout);
        // columns defaults to 1, since onMeasure divides by it.
        setRaw(typedArray.getInteger(R.styleable.CenterGridLayout_raw, 1));
        setItemHeight(typedArray.getDimension(R.styleable.CenterGridLayout_itemHeight, 0));
        setHorizontalPadding(typedArray.getDimension(R.styleable.CenterGridLayout_horizontalPadding, 0));
        setVerticalPadding(typedArray.getDimension(R.styleable.CenterGridLayout_verticalPadding, 0));
        typedArray.recycle();
    }


    public void setRaw(int columns) {
        this.columns = columns;
        invalidate();
    }

    public void setVerticalPadding(float verticalPadding) {
        this.verticalPadding = verticalPadding;
        invalidate();
    }

    public void setHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width comes from the spec size whatever its mode. Example: width 1000, no padding, 4
        // columns and horizontalPadding 20 give 1000 / 4 - 20 = 230 per child.
        int childWidth = (int) ((width - getPaddingLeft() - getPaddingRight()) / columns - horizontalPadding);
        int childHeight = (int) itemHeight;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        int quotient = childCount / columns;
        int remainder = childCount % columns;
        //计算行数
        int rows = (remainder == 0 ? quotient : ++quotient);
        // Gaps come only between rows, so 3 rows of height 100 with verticalPadding 10 need 300 +
        // 20, plus top and bottom padding.
        int height = (int) (childHeight * rows + (rows - 1) * verticalPadding + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int column = 0;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            int childWidth = child.getMeasuredWidth();
            int childHeigth = child.getMeasuredHeight();
            child.layout(x, y, x + childWidth, y + childHeigth);
            // After the last column, x returns to the left padding and y drops one row. Otherwise
            // x steps by cell width plus horizontalPadding, which is 230 + 20 = 250 in the measure
            // example.
            if (column >= columns - 1) {
                x = getPaddingLeft();
                column = 0;
                // The compound assignment truncates the float sum back to int.
                y += childHeigth + verticalPadding;
            } else {
                x += childWidth + horizontalPadding;
                column++;
            }
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // The position reported on click is the child count before this add, whatever index is
        // passed, captured once and not updated if children move later.
        final int finalIndex = getChildCount();
        super.addView(child, index, params);
        child.setOnClickListener(new OnDelayedClickListener(view -> dispatchItemClick(finalIndex, view)));
    }

    private void dispatchItemClick(int index, View view) {
        // Clicks before a listener is set are dropped; the listener is read at click time, so
        // setting it after children are added still works.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, index);
        }
    }

    public void setOnItemClickListener(MyRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
