package com.galmetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galmetra.warmtown.R;

/**
 * Page state frame: shows one of its content container, an empty hint, an error text or a
 * retry hint. Views declared inside it in a layout go into the content container. Tapping the
 * retry text shows the container again and runs the retry runnable.
 */
public class FrameView extends FrameLayout {
    RelativeLayout mViewContainer;
    LinearLayout mEmptyLayout;
    ImageView mEmptyView;
    TextView mEmptyInfo;
    TextView mEmptySubtitle;
    TextView mErrorView;
    LinearLayout mRepeatLayout;
    TextView mLoadInfo;
    ImageView mRepeatView;
    TextView mRepeatInfo;

    private Runnable repeatRunnable;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_frame_view, this);
        ButterKnife.bind(this);
        mRepeatInfo.setOnClickListener(v -> {
            setContainerShown(true);
            if (repeatRunnable != null) {
                repeatRunnable.run();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The frame's own views come first; the rest were declared inside it in a layout.
        while (getChildCount() > 4) {
            View child = getChildAt(4);
            removeViewAt(4);
            mViewContainer.addView(child);
        }
    }

    public void setContainerShown(boolean shown) {
        show(mViewContainer, shown);
    }

    public void setRepeatShown(boolean shown) {
        show(mRepeatLayout, shown);
    }

    public void setRepeatRunnable(Runnable runnable) {
        repeatRunnable = runnable;
    }

    /**
     * Showing a part hides the other three; hiding it leaves the others as they are.
     */
    private void show(View part, boolean shown) {
        if (shown) {
            mViewContainer.setVisibility(GONE);
            mEmptyLayout.setVisibility(GONE);
            mErrorView.setVisibility(GONE);
            mRepeatLayout.setVisibility(GONE);
        }
        part.setVisibility(shown ? VISIBLE : GONE);
    }
}
