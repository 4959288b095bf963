package com.galmetra.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown by a Guide next to the highlighted target.
 */
public interface Component {
    /** getAnchor: the side of the target the view sits on. */
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    /** getFitPosition: lined up with the start of that side, or centred on it. */
    int FIT_START = 16;
    int FIT_CENTER = 32;

    View createView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    /** In dp, added to the anchored position. */
    int getXOffset();

    /** In dp, added to the anchored position. */
    int getYOffset();
}
