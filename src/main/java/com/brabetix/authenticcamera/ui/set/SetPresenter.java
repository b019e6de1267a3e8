/*
 * Keeps a Context and an AppRepository built from it. attachView hands the view to RxPresenter and
 * then calls initialize, which does nothing. No request is ever sent.
 */
package com.brabetix.authenticcamera.ui.set;

import android.content.Context;

import com.brabetix.authenticcamera.data.AppRepository;
import com.brabetix.authenticcamera.ui.feedback.FeedBackContract;
import com.brabetix.authenticcamera.widget.glcamera.render.GLCameraRenderer;
import com.brabetix.base.RxPresenter;

/**
 * Implements the feedback contract, so it attaches to a FeedBackContract.FeedBackView, not a
 * SetContract.SetView.
 */
public class SetPresenter extends RxPresenter<FeedBackContract.FeedBackView> implements FeedBackContract.Presenter {
    private Context context;
    private AppRepository apiClient;
    private GLCameraRenderer renderer;

    public SetPresenter(Context context) {
        this.context = context;
        this.apiClient = new AppRepository(context);
    }

    private String cachePath;

    @Override
    public void attachView(FeedBackContract.FeedBackView view) {
        super.attachView(view);
        initialize();
    }

    private void initialize() {
    }


    /**
     * The body is empty, so a call sends nothing and never reaches the attached view.
     */
    @Override
    public void submitFeedback(String content, String contact, int type) {

    }
}
