/*
 * Absolute folder paths under external storage, each computed once when the class first loads.
 */
package com.brabetix.authenticcamera.base;

import android.os.Environment;

/**
 * Folders the app writes to.
 */
public class AppConstants {
    /**
     * Root of external storage.
     */
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Where the camera saves its captures; settings' clear cache deletes it.
     */
    public static final String APP_FILES_DIR = EXTERNAL_STORAGE_DIR + "/authenticCamera";
    /**
     * The cache folder sits inside APP_FILES_DIR, so removing that folder with its contents
     * removes the cache as well.
     */
    public static final String CACHE_DIR = APP_FILES_DIR + "/cache";
}
