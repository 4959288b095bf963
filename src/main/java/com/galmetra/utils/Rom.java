package com.galmetra.utils;

import android.os.Build;

public class Rom {
    /**
     * Huawei's ROM (EMUI / Magic UI), whose thread limits RxSchedulers works around.
     */
    public static boolean isCustomRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
