/*
 * Reads the screen width and height in pixels from the given context's resource display metrics;
 * the context must not be null.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    public static int getScreenWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
