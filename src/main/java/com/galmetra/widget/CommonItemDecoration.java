/*
 * Supplies per-child offsets that RecyclerView adds as space around each item view.
 */
package com.galmetra.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between RecyclerView items: horizontalSpace to the right of and verticalSpace below every
 * item but the last.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public CommonItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes back for a view that is no longer part of the adapter, such as one
        // being removed; such views get no gap.
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0–3 get the right and bottom gaps and position 4 gets none; the
        // count comes from the current layout pass's state.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, horizontalSpace, verticalSpace);
        }
    }
}
