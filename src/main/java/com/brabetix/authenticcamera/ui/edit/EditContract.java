/*
 * Declares the calls between the edit screen and its presenter: the view receives upload and
 * verify outcomes, and the presenter accepts a media path.
 */
package com.brabetix.authenticcamera.ui.edit;

import com.brabetix.base.BasePresenter;
import com.brabetix.base.BaseView;

public interface EditContract {

    interface EditView extends BaseView {
        void onUploadSuccess();

        void onUploadFailure();

        void onVerifySuccess();

        void onVerifyFailure();
    }

    interface Presenter extends BasePresenter<EditView> {
        void setMediaPath(String value);
    }

}
