package com.galmetra.preference;

import android.content.Context;

import java.io.File;

/**
 * The app's directories, under its external files directory (internal storage when there is none).
 */
public class AppFileManager {
    public static File cacheDir;
    public static File DOWNLOAD_DIR;
    public static File TEXT_DIR;
    public static File IMAGE_DIR;
    public static File crashLogPath;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        cacheDir = makeDir(new File(root, "cache"));
        DOWNLOAD_DIR = makeDir(new File(root, "download"));
        TEXT_DIR = makeDir(new File(root, "text"));
        IMAGE_DIR = makeDir(new File(root, "image"));
        crashLogPath = new File(root, "crash.log");
    }

    private static File makeDir(File dir) {
        dir.mkdirs();
        return dir;
    }

    /**
     * Makes a downloaded apk readable by the package installer.
     */
    public static void prepareInstallFile(String path) {
        if (path != null) {
            new File(path).setReadable(true, false);
        }
    }
}
