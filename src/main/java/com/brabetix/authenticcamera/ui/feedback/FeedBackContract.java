package com.brabetix.authenticcamera.ui.feedback;

import com.brabetix.base.BasePresenter;

public interface FeedBackContract {
	/**
	 * Callbacks the presenter uses to report the outcome of a submission.
	 */
	interface FeedBackView extends com.brabetix.base.BaseView {


		void showSubmitSuccess();

		void showSubmitFailure(String errorMsg);
	}

	interface Presenter extends BasePresenter<FeedBackContract.FeedBackView> {

		/**
		 * 提交意见反馈
		 *
		 * @param content      反馈内容
		 * @param qqId         联系人的QQ
		 * @param feedbackType 反馈分类
		 */
		void submitFeedback(String content, String qqId, int feedbackType);
	}

}
