package com.galmetra.utils;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

public class CapturePhotoUtils {
    /**
     * Adds the image file to the system gallery; returns its content url.
     */
    public static String insertImage(ContentResolver resolver, String imagePath, String title, String description)
            throws FileNotFoundException {
        return MediaStore.Images.Media.insertImage(resolver, imagePath, title, description);
    }
}
