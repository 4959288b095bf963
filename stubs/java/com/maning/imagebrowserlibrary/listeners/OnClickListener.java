// Stand-in for MNImageBrowser com.maning.imagebrowserlibrary.listeners.OnClickListener (not served here).
package com.maning.imagebrowserlibrary.listeners;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

public interface OnClickListener {
    void onClick(FragmentActivity activity, ImageView view, int position, String url);
}
