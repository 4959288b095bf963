// Stand-in for MNImageBrowser com.maning.imagebrowserlibrary.MNImageBrowser (not served here):
// with(Context) starts a builder; show(View) opens MNImageBrowserActivity with its settings.
// Statics: getCurrentActivity() shown activity, getCurrentImageView() its image view,
// getImageList() the image list, finishImageBrowser() finish.
package com.maning.imagebrowserlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;

public class MNImageBrowser {
    /** Settings of the browser last opened, read by the activity. */
    static MNImageBrowser shown;
    static MNImageBrowserActivity activity;

    private final Context context;
    ArrayList<String> images = new ArrayList<>();
    int startIndex;
    View customView;
    int progressLayout;
    ImageEngine engine;
    OnClickListener clickListener;
    OnLongClickListener longClickListener;
    OnPageChangeListener pageChangeListener;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public static FragmentActivity getCurrentActivity() {
        return activity;
    }

    public static ImageView getCurrentImageView() {
        return activity == null ? null : activity.imageView;
    }

    public static ArrayList<String> getImageList() {
        return shown == null ? new ArrayList<>() : shown.images;
    }

    public static void finishImageBrowser() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Transition style: one plain page at a time here, whatever is asked. */
    public MNImageBrowser setTransformType(ImageBrowserConfig.TransformType type) {
        return this;
    }

    /** Indicator style: the caller's custom view carries its own indicator. */
    public MNImageBrowser setIndicatorType(ImageBrowserConfig.IndicatorType type) {
        return this;
    }

    /** A display option the app sets to false; nothing to do for it here. */
    public MNImageBrowser setIndicatorHide(boolean hide) {
        return this;
    }

    public MNImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType type) {
        return this;
    }

    /** Custom view laid over the image, full screen. */
    public MNImageBrowser setCustomShadeView(View view) {
        customView = view;
        return this;
    }

    /** Layout of the loading view, centred, handed to the image engine. */
    public MNImageBrowser setCustomProgressViewLayoutID(int layoutId) {
        progressLayout = layoutId;
        return this;
    }

    public MNImageBrowser setCurrentPosition(int index) {
        startIndex = index;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        engine = imageEngine;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> list) {
        images = list == null ? new ArrayList<>() : list;
        return this;
    }

    public MNImageBrowser setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public MNImageBrowser setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
        return this;
    }

    public MNImageBrowser setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
        return this;
    }

    /** Opens the browser; view is the tapped image (no transition here). */
    public void show(View view) {
        shown = this;
        Intent intent = new Intent(context, MNImageBrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
