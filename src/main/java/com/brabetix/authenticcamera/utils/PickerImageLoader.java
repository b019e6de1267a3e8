/*
 * Fills gallery picker cells with bitmaps decoded from file paths at the cell's size; decoding
 * runs right away on the thread that calls displayImage.
 */
package com.brabetix.authenticcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.yancy.gallerypick.inter.ImageLoader;

/**
 * The gallery's image loader: a thumbnail of the file, sampled down to the cell's size.
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height) {
        imageView.setImageBitmap(BitmapUtils.decodeSampledBitmap(path, width, height));
    }
}
