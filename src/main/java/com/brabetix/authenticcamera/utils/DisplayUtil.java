/*
 * Converts between dp, sp and pixels, and reads the screen size. Methods without a Context use an
 * application context captured once; the overloads read the given context's display metrics
 * instead. Each conversion scales, adds 0.5 and truncates to an int, which rounds to the nearest
 * unit for non-negative results.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brabetix.authenticcamera.base.App;

public class DisplayUtil {

    /**
     * Read from App.getInstance() once, at class initialization; every method without a Context
     * parameter depends on it.
     */
    private static Context appContext = App.getInstance();

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Taken from the window manager's default display, not from resource DisplayMetrics as
        // ScreenUtil does.
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public static int dpToPx(float dpValue) {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // densityDpi / 160 is the dp scale: at 440 dpi, 2.5 dp gives 2.5 * 2.75 = 6.875, then
        // 7.375, truncated to 7 px.
        float px = dpValue * ((float) densityDpi / 160);
        return (int) (px + 0.5f);
    }

    public static int dpToPx(float dpValue, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        float px = dpValue * ((float) densityDpi / 160);
        return (int) (px + 0.5f);
    }

    public static int pxToDp(float pxValue) {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // Inverse of dpToPx: at 480 dpi, 100 px gives 33.33 dp, returned as 33.
        float dp = pxValue * 160f / densityDpi;
        return (int) (dp + 0.5f);
    }


    public static int pxToDp(float pxValue, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        float dp = pxValue * 160f / densityDpi;
        return (int) (dp + 0.5f);
    }

    public static int spToPx(float spValue) {
        // scaledDensity includes the user's font-size setting; with no application context the
        // system resources' metrics are used.
        float fontScale = (appContext == null ? Resources.getSystem() : appContext.getResources()).getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int spToPx(float spValue, Context c) {
        float fontScale = (c == null ? Resources.getSystem() : c.getResources()).getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int pxToSp(float pxValue) {
        float fontScale = appContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int pxToSp(float pxValue, Context c) {
        float fontScale = c.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

}
