// Stand-in for the Umeng share SDK (com.umeng.socialize): an image file to share, with its share text.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    /**
     * Nothing in this stub reads compressStyle, whereas Umeng compresses the shared image by this
     * style.
     */
    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final File file;
    private String description;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    /** The text shared along with the image. */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public File getFile() {
        return file;
    }
}
