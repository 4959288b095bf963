package com.galmetra.control.glideimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * ImageView loading its picture through Glide with the options given to apply().
 */
public class GlideImageView extends ImageView {

    private RequestOptions options = new RequestOptions();

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Loads url, showing placeholderResId while loading and on failure. */
    public void load(String url, int placeholderResId) {
        Glide.with(getContext())
                .load(url)
                .apply(options.clone().placeholder(placeholderResId).error(placeholderResId))
                .into(this);
    }
}
