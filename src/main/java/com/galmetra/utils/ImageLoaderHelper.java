/*
 * Glide wrapper that loads URLs or resources into ImageViews through one shared singleton and
 * shared request options. Each load first checks that the view has a context and that its hosting
 * activity, found by unwrapping ContextWrappers, has not been destroyed. URL loads go through
 * displayImageSetting, which runs the given listener synchronously with true whenever the listener
 * is non-null.
 */
package com.galmetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmetra.App;
import com.galmetra.warmtown.R;

public class ImageLoaderHelper {
    public static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.parseColor("#00000000"));
    /**
     * Created eagerly when the class loads, which also loads placeholderDrawable from App
     * resources at that point.
     */
    private static final ImageLoaderHelper INSTANCE = new ImageLoaderHelper();
    private final Drawable placeholderDrawable = App.getAppResources().getDrawable(R.drawable.default_user_cover_filter);
    /**
     * Shared by every load: a transparent placeholder shows until the image arrives.
     */
    private RequestOptions requestOptions = new RequestOptions().placeholder(TRANSPARENT_DRAWABLE);

    public static ImageLoaderHelper getInstance() {
        return INSTANCE;
    }

    public void displayImage(ImageView view, String url) {
        displayImageSetting(new OnDisplayImageListener() {
            @Override
            public void onImageSetting(boolean setSafely) {
                if (setSafely) {
                    // An invalid view or an empty URL leaves whatever the view currently shows.
                    if (isInvalidView(view)) return;
                    if (TextUtils.isEmpty(url)) return;
                    // Centre-crops the image and falls back to the default cover drawable if the
                    // load fails.
                    Glide.with(view).load(url).apply(requestOptions).apply(RequestOptions.centerCropTransform()).error(R.drawable.default_user_cover_filter).into(view);
                } else {
                    view.setImageDrawable(placeholderDrawable);
                }
            }
        });
    }

    public void displayImageOrHide(ImageView view, String url) {
        displayImageSetting(new OnDisplayImageListener() {
            @Override
            public void onImageSetting(boolean setSafely) {
                if (isInvalidView(view)) return;
                if (TextUtils.isEmpty(url)) return;
                if (setSafely) {
                    // Unlike displayImage, this does no centre crop and sets no error drawable.
                    Glide.with(view).load(url).apply(requestOptions).into(view);
                } else {
                    view.setImageDrawable(TRANSPARENT_DRAWABLE);
                }
            }
        });
    }

    public void displayResourceImage(ImageView view, int resourceId) {
        if (isInvalidView(view)) return;
        // No URL check is needed here; only the view's validity is tested.
        Glide.with(view).load(resourceId).apply(requestOptions).into(view);
    }

    private boolean isInvalidView(ImageView view) {
        boolean isValid = true;
        // If no Activity is found in the context chain, the view still counts as valid.
        if (view == null || view.getContext() == null) {
            isValid = false;
        } else {
            Activity activity = findActivity(view.getContext());
            // a view whose activity is gone, or whose destroyed state cannot be checked, gets no load
            if (activity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || activity.isDestroyed())) {
                isValid = false;
            }
        }
        return !isValid;
    }

    //find the activity of the view staying, because it might be a ContextWrapper
    private Activity findActivity(Context ctx) {
        // ContextWrapper chains are followed recursively through getBaseContext until an Activity
        // or another kind of context is reached.
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        } else if (ctx instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) ctx).getBaseContext());
        }
        return null;
    }

    public void displayImageSetting(OnDisplayImageListener onDisplayImageListener) {
        if (null == onDisplayImageListener) {
            return;
        }

        // The listener is called on the caller's thread before this method returns.
        onDisplayImageListener.onImageSetting(true);
    }

    public void displayImageSafely(ImageView imageView, String url) {
        // displayImageSafely and displayImageCompat both behave exactly like displayImageOrHide.
        displayImageOrHide(imageView, url);
    }

    public void displayImageCompat(ImageView view, String url) {
        displayImageOrHide(view, url);
    }

    public interface OnDisplayImageListener {
        void onImageSetting(boolean allowSettingImage);
    }
}
