/*
 * Pairs the camera screen's view, which shows and hides the pix and flash popups and the model
 * dialog, with a presenter that receives camera events as a name and a message.
 */
package com.brabetix.authenticcamera.ui.camera;

import com.brabetix.base.BasePresenter;
import com.brabetix.base.BaseView;

public interface CameraContract {

    interface CameraView extends BaseView {
        void showPixPopup();

        void dismissPixPopup();

        void showFlashPopup();

        void dismissFlashPopup();

        void showModelDialog();

        void hideModelDialog();
    }

    interface Presenter extends BasePresenter<CameraView> {
        void onCameraEvent(String name, String msg);
    }

}
