package com.galmetra.widget.swipeback.app;

import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity closed by a swipe to the right that starts at the left edge (within 20 dp) and covers
 * a third of the width; setSwipeBackEnable(false) turns this off.
 */
public class SwipeBackActivity extends FragmentActivity {
    private boolean swipeBackEnable = true;
    private boolean tracking;
    private float downX;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    tracking = downX < 20 * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3f) {
                        tracking = false;
                        finish();
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
