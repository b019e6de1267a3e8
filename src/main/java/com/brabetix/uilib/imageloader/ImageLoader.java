/*
 * Loads a picture from a URL into an ImageView through a fluent chain. with creates a fresh
 * loader; load, placeholder and centerCrop record options; into applies them. into sets the
 * placeholder and scale type on the calling thread, then downloads and decodes on a new thread and
 * posts the bitmap back to the main looper.
 */
package com.brabetix.uilib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a URL off the UI thread into an ImageView, showing a placeholder first.
 */
public class ImageLoader {
    private String url;
    private int placeholder;
    private boolean centerCrop;

    /** The context is not needed to load; it is taken as the callers pass it. */
    public static ImageLoader with(Context context) {
        // Each call returns a new loader, so options never carry over from one chain to another.
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public ImageLoader centerCrop() {
        centerCrop = true;
        return this;
    }

    public void into(final ImageView view) {
        // Zero means no placeholder was set, since resource ids are never zero.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Copies url so that a later load call on this loader cannot change the address the
        // running thread fetches.
        final String source = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(source).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that is not a decodable image yields null, and the placeholder
                    // stays in place.
                    if (bitmap != null) {
                        // Views may only be touched on the main thread, hence the post.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and URL errors are only logged, and the view keeps whatever it
                    // already showed.
                    Log.e("ImageLoader", "load " + source + " failed", e);
                }
            }
        }).start();
    }
}
