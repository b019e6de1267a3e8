/*
 * Captures the window that holds a view as a JPEG named after the caller's string, in a myImage
 * folder on external storage, and returns that file's path.
 */
package com.brabetix.authenticcamera.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能概述：ScreenshotUtil 截屏工具类
 */

public class ScreenshotUtil {
    /*
     * 保存截图，文件名为传入的名称
     */
    public static String saveScreenshot(View view, String imageName) {

        Log.v("scy", "点击进行截屏sssssss");

        String directory = Environment.getExternalStorageDirectory().getPath() + "/myImage/";

        String fileName = directory + imageName + ".jpg";

        View rootView = view.getRootView();

        // The root view's drawing cache yields a bitmap of the whole window, not only of the
        // passed view.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();

        if (bitmap != null) {
            new File(directory).mkdirs();
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                // Quality 100 is the highest JPEG setting; try-with-resources closes the stream
                // even when writing fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                Log.v("scy", "截图完成");
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("scy", "截图事出现异常，异常为 " + e.toString());
            }
        } else {
            Log.v("scy", "截图事出现异常，异常为  bitmap为空");
        }
        // The path is returned whether or not a file was written.
        return fileName;
    }
}
