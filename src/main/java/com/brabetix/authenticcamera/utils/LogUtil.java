/*
 * Writes debug-level logcat lines, under a fixed tag or one the caller gives.
 */
package com.brabetix.authenticcamera.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "AuthenticCamera";

    public static void log(Object msg) {
        // String.valueOf turns a null message into "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
