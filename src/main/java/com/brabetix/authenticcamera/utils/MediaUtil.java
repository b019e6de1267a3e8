/*
 * Names new capture files from the current time and adds finished photos or videos to the system
 * media store, so gallery apps can find them.
 */
package com.brabetix.authenticcamera.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtil {

    /**
     * A file name from the current time.
     */
    public static String createTimeName() {
        return DateUtils.now();
    }

    /**
     * Registers the file with the media store, so galleries list it.
     */
    public static void insert(Context context, boolean isVideo, File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Only isVideo picks the MIME type: every video is registered as MP4 and every picture as
        // JPEG, whatever the file holds.
        values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The column counts seconds, while time is in milliseconds; for example, 1234567 ms
        // becomes 1234 s.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        // The content URI picks the video or image table to match the MIME type above.
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().insert(uri, values);
    }
}
