/*
 * Talks to object storage through the OSS SDK: it builds a client from string resources, uploads a
 * local file under an object key, and checks whether realCamera/<id>.jpg exists. Every call reads
 * the bucket name from the resources through App, so App.onCreate must already have run. Both the
 * upload and the existence check make the calling thread wait for the network.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.base.App;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Object storage on the OSS SDK; endpoint, bucket and keys come from the settings.
 */
public class OssUtils {

    public static OSS getClient(Context context) {
        // A new client is built on every call; the application context keeps it from holding on to
        // an activity.
        return new OSSClient(context.getApplicationContext(), context.getString(R.string.oss_endpoint),
                new OSSPlainTextAKSKCredentialProvider(context.getString(R.string.oss_access_key_id),
                        context.getString(R.string.oss_access_key_secret)));
    }

    /**
     * Puts the local file under objectKey: 0 on success, -1 on failure.
     */
    public static int uploadImage(OSS client, String localPath, String objectKey,
                                  OSSProgressCallback<PutObjectRequest> callback) {
        try {
            PutObjectRequest request = new PutObjectRequest(bucket(), objectKey, localPath);
            request.setProgressCallback(callback);
            // putObject is the SDK's blocking call, so this returns only after the upload has
            // finished or failed; progress reports go to callback.
            client.putObject(request);
            return 0;
        } catch (Exception e) {
            LogUtil.log(e);
            return -1;
        }
    }

    /**
     * Whether realCamera/id.jpg exists; asked on a worker thread, as callers may be on the UI thread.
     */
    public static boolean isValid(final OSS client, final String id) {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // For id "abc" the key checked is "realCamera/abc.jpg" in the configured bucket.
                return client.doesObjectExist(bucket(), "realCamera/" + id + ".jpg");
            }
        });
        // A new thread is started for each check, and the calling thread still waits for it in
        // task.get below.
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            LogUtil.log(e);
            return false;
        }
    }

    /**
     * 0 when realCamera/id.jpg exists, -1 when not.
     */
    public static int checkImage(OSS client, String id, String path) {
        // Maps isValid's answer to the codes uploadImage also uses: 0 when found, -1 otherwise.
        return isValid(client, id) ? 0 : -1;
    }

    private static String bucket() {
        // Read from the resources on every call, through App's static instance.
        return App.getInstance().getString(R.string.oss_bucket);
    }
}
