package com.lanrefen.healson.util;

import android.os.Environment;

public class SDCardUtils {

    public static boolean isMounted() {
        // MEDIA_MOUNTED_READ_ONLY counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Root of the external storage, or null when it is not mounted.
     */
    public static String getExternalSdCardPath() {
        if (!isMounted()) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
