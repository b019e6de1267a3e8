/*
 * Presents the camera screen and starts the watermark-input screen for a captured media file.
 * Callers store the captured path through setMediaPath and then call startInputWater, which sends
 * that path, the ratio and the model resource as intent extras. If no path was set, the mediapath
 * extra is null. attachView only chains to the base class and calls an empty initializer.
 */
package com.brabetix.authenticcamera.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brabetix.authenticcamera.data.AppRepository;
import com.brabetix.authenticcamera.ui.edit.InputWaterActivity;
import com.brabetix.authenticcamera.widget.glcamera.render.GLCameraRenderer;
import com.brabetix.base.RxPresenter;

public class CameraPresenter extends RxPresenter<CameraContract.CameraView> implements CameraContract.Presenter {

    private Context context;
    private AppRepository dataManager;
    private String mediaPath;
    private GLCameraRenderer glView;

    public CameraPresenter(Context context) {
        this.context = context;
        dataManager = new AppRepository(context);
    }

    @Override
    public void attachView(CameraContract.CameraView view) {
        super.attachView(view);
        initialize();

    }

    @Override
    public void onCameraEvent(String name, String msg) {
    }

    public void startInputWater(int mode, int ratio, int modelres ) {
        Intent intent = null;
        // Only mode 1 maps to a screen. Any other mode leaves the intent null and returns without
        // navigating.
        if (mode == 1) {
            intent = new Intent(context, InputWaterActivity.class);
        }
        if (intent == null) {
            return;
        }
        intent.putExtra("mediapath",getMediaPath());
        intent.putExtra("ratio",ratio);
        intent.putExtra("modelres",modelres);
        // The context must be an Activity, because right after starting it is cast to one to turn
        // off the transition animation.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    private void initialize() {

    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

}
