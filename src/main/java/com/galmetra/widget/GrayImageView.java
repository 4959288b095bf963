/*
 * An image view whose three constructors all chain to the last one, which installs an
 * ImageViewOnTouchListener, so instances built in code or inflated from layout get the same touch
 * handling.
 */
package com.galmetra.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galmetra.listener.ImageViewOnTouchListener;

public class GrayImageView extends AppCompatImageView {

    public GrayImageView(Context context) {
        this(context,null);
    }

    public GrayImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GrayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        setOnTouchListener(new ImageViewOnTouchListener());
    }
}
