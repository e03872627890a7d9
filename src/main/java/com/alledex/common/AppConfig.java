package com.alledex.common;

import android.content.res.Resources;

public class AppConfig {
    // null until read
    private static Boolean tablet = null;

    public static boolean isTablet() {
        if (tablet == null)
            tablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;

        return tablet;
    }

    public static boolean isNativeBitmapMode() {
        return false;
    }

    public static void release() {
        tablet = null;
    }
}
