/*
 * Gives ImageViews press feedback through touch events rather than click events, so the tint
 * follows the finger's down and up.
 */
package com.galmetra.listener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Greys an ImageView while it is pressed; the touch itself goes on to the view. */
public class ImageViewOnTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof ImageView) {
            ImageView image = (ImageView) v;
            // The masked action has the pointer index removed, so a second finger comes in as
            // ACTION_POINTER_DOWN or ACTION_POINTER_UP and falls to default.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL also clears the tint; otherwise a press taken over by a scrolling parent
                // would leave the image grey.
                case MotionEvent.ACTION_CANCEL:
                    image.clearColorFilter();
                    break;
                default:
                    break;
            }
        }
        // Unconsumed, so click and long-click detection still work.
        return false;
    }
}
