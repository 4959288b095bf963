package com.galmetra.utils;

import android.content.Intent;

/**
 * Picking a photo from the gallery or the camera for host T. Nothing in the app starts a pick,
 * so there is no pending pick for a result to complete.
 */
public class TakeGalleryOrCamera<T> {
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromCamera) {
    }
}
