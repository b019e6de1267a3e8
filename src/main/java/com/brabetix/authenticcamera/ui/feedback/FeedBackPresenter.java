/*
 * Sends feedback through an AppRepository built from the given Context. The request is moved to
 * the IO and main threads by RxUtils, passed through resultTransformer, and subscribed with an
 * ErrorSubscriber bound to the view. Its disposable is handed to RxPresenter via addDisposable.
 */
package com.brabetix.authenticcamera.ui.feedback;

import android.content.Context;

import com.brabetix.authenticcamera.data.AppRepository;
import com.brabetix.authenticcamera.utils.RxUtils;
import com.brabetix.authenticcamera.widget.ErrorSubscriber;
import com.brabetix.base.RxPresenter;

public class FeedBackPresenter extends RxPresenter<FeedBackContract.FeedBackView> implements FeedBackContract.Presenter {

	private Context context;
	private AppRepository apiClient;

	public FeedBackPresenter(Context context) {
		this.context = context;
		this.apiClient = new AppRepository(context);
	}

	@Override
	public void attachView(FeedBackContract.FeedBackView view) {
		super.attachView(view);
		initialize();
	}

	private void initialize() {

	}

	private String lastContent;

	/**
	 * 提交意见反馈
	 *
	 * @param content      反馈内容
	 * @param qqId         联系人的QQ
	 * @param feedbackType 反馈分类
	 */
	@Override
	public void submitFeedback(String content, String qqId, int feedbackType) {
		addDisposable(
				apiClient
						.submitFeedback(content, qqId, String.valueOf(feedbackType), "qqq")
						.compose(RxUtils.ioToMainTransformer())
						.compose(RxUtils.resultTransformer())
						.subscribeWith(new ErrorSubscriber(view) {
							@Override
							public void onNext(Object result) {
								// Each emitted item is cast to String, and a non-String result
								// throws ClassCastException before the view is told of success.
								onSuccess((String) result);
							}

							public void onSuccess(String result) {
								view.showSubmitSuccess();
							}
						}));

	}
}
