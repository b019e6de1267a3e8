/*
 * Finds the newest file, by modified time, in the pureCam folder on external storage, and sets a
 * file's modified time, which decides that order.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import java.io.File;

/**
 * The app's gallery folder (pureCam on external storage) ordered by modified time.
 */
public class FileTimeUtils {

    /**
     * The newest file in the gallery folder as (modified time, path), or null when there is none.
     */
    public static Pair<Long, String> getLastMedia(Context context) {
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // turns that into a null result.
        File[] files = new File(Environment.getExternalStorageDirectory(), "pureCam").listFiles();
        File last = null;
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped; on equal times the file listed first is kept, since only
                // a strictly later time replaces it.
                if (file.isFile() && (last == null || file.lastModified() > last.lastModified())) {
                    last = file;
                }
            }
        }
        return last == null ? null : new Pair<>(last.lastModified(), last.getPath());
    }

    public static void setModifiedTime(Context context, File file, long time) {
        file.setLastModified(time);
    }
}
