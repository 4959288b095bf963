package com.galmetra.listener;

import android.view.View;

/** Click listener of a tab item (text or image view); passes the clicked view on. */
public class ViewImageClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;

    public ViewImageClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
