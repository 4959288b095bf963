/*
 * Callback with no arguments, run after a popup is dismissed.
 */
package com.galmetra.ui.dialog;

public interface PopOnDismissListener {
    public void onDismiss();
}
