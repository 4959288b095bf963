// Stand-in for MNImageBrowser com.maning.imagebrowserlibrary.ImageEngine (not served here): loads
// url into imageView; progressView is the loading view to hide when done.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView);
}
