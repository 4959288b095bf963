// Stand-in for MNImageBrowser's browser activity (not served here): one ImageView showing the
// current image through the ImageEngine, the loading view and the caller's custom view on top.
// Tap and long tap go to the listeners; a horizontal fling moves to the next/previous image.
package com.maning.imagebrowserlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

public class MNImageBrowserActivity extends FragmentActivity {
    ImageView imageView;
    private View progressView;
    private MNImageBrowser config;
    private int index;
    private GestureDetector gestures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = MNImageBrowser.shown;
        if (config == null || config.images.isEmpty()) {
            finish();
            return;
        }
        MNImageBrowser.activity = this;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // The image is a plain ImageView without pinch zoom, and pages change only by a fling that
        // swaps the image in place. MNImageBrowser shows each image in a zoomable view on a
        // swiping pager.
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        progressView = config.progressLayout == 0 ? new View(this)
                : LayoutInflater.from(this).inflate(config.progressLayout, root, false);
        root.addView(progressView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        View custom = config.customView;
        if (custom != null) {
            if (custom.getParent() != null) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            root.addView(custom, new FrameLayout.LayoutParams(-1, -1));
        }
        setContentView(root);
        imageView.setOnClickListener(v -> {
            if (config.clickListener != null) {
                config.clickListener.onClick(this, imageView, index, config.images.get(index));
            }
        });
        imageView.setOnLongClickListener(v -> {
            if (config.longClickListener != null) {
                config.longClickListener.onLongClick(this, imageView, index, config.images.get(index));
            }
            return true;
        });
        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return Math.abs(vx) > Math.abs(vy) && showPage(index + (vx < 0 ? 1 : -1));
            }
        });
        index = Math.max(0, Math.min(config.startIndex, config.images.size() - 1));
        load();
    }

    private boolean showPage(int page) {
        if (page < 0 || page >= config.images.size()) {
            return false;
        }
        index = page;
        load();
        if (config.pageChangeListener != null) {
            config.pageChangeListener.onPageSelected(page);
        }
        return true;
    }

    private void load() {
        progressView.setVisibility(View.VISIBLE);
        if (config.engine != null) {
            config.engine.loadImage(this, config.images.get(index), imageView, progressView);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (gestures != null && gestures.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MNImageBrowser.activity == this) {
            MNImageBrowser.activity = null;
        }
    }
}
