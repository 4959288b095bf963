// Stand-in for com.tencent.mmkv.MMKV (not served here: native only): initialize creates the root
// directory <filesDir>/mmkv and returns its path.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
