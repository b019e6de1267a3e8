// Stand-in for GalleryPick (com.yancy.gallerypick): the app-supplied loader that fills a picker cell with an image file.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height);
}
