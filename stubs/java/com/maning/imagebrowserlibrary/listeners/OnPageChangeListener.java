// Stand-in for MNImageBrowser com.maning.imagebrowserlibrary.listeners.OnPageChangeListener (not
// served here): told the new index when the shown image changes.
package com.maning.imagebrowserlibrary.listeners;

public interface OnPageChangeListener {
    void onPageSelected(int position);
}
