// Stand-in for the Umeng share SDK (com.umeng.socialize): hands the image and its text to the system share sheet and reports to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareAction {

    private final Activity activity;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        File file = media == null ? null : media.getFile();
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onError(platform, new FileNotFoundException(file == null ? "no image" : file.getPath()));
            }
            return;
        }
        // This stub ignores the platform and opens the system chooser, then calls onResult once
        // the chooser starts and never calls onCancel; Umeng shares to the set platform and
        // reports the real outcome.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (media.getDescription() != null) {
            send.putExtra(Intent.EXTRA_TEXT, media.getDescription());
        }
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
