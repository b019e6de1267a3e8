/*
 * Runs the feedback screen, where the user types a problem description and an optional contact and
 * sends them with a feedback type. Tapping commit hands both texts and feedbackType to
 * FeedBackPresenter, which is created in initView. The presenter answers through
 * showSubmitSuccess, showSubmitFailure or showError, and each of these shows a toast. Text
 * watchers on both fields recolour the commit button.
 */
package com.brabetix.authenticcamera.ui.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.gyf.barlibrary.BarHide;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.utils.ToastUtil;
import com.brabetix.base.BaseActivity;

public class FeedBackActivity extends BaseActivity<FeedBackPresenter>
		implements View.OnClickListener, FeedBackContract.FeedBackView {

	@BindView(R.id.leave_qq_et) EditText leave_qq_et;
	@BindView(R.id.feed_edit) EditText feed_edit;
	@BindView(R.id.feed_commit) TextView feed_commit;
	@BindView(R.id.feed_activity_back) ImageView feed_activity_back;
	/**
	 * 反馈类型
	 */
	private int feedbackType = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.feed_activity_back:
				finish();
				break;
			case R.id.feed_commit:
				// Only the problem text must be non-empty; an empty contact field is still sent,
				// as "".
				if (!TextUtils.isEmpty(feed_edit.getText().toString())) {
					presenter.submitFeedback(feed_edit.getText().toString(),
							leave_qq_et.getText().toString(), feedbackType);
				} else {
					ToastUtil.showYellowToast(this, "请输入要反馈的问题", Toast.LENGTH_SHORT);
				}
				break;
		}
	}

	@Override
	protected void initData() {
		setupStatusBar();
		setListeners();
	}

	private void setListeners() {
		feed_commit.setOnClickListener(this);
		feed_activity_back.setOnClickListener(this);
		// Both watchers apply the same rule: pink only when both fields hold text, otherwise the
		// wait drawable. For example, problem text with an empty contact shows the wait
		// background, yet the click still submits.
		leave_qq_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
																		int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
																int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(leave_qq_et.getText().toString()) &&
						!TextUtils.isEmpty(feed_edit.getText().toString())) {
					feed_commit.setBackgroundResource(R.drawable.corner_4_pink);
				} else {
					feed_commit.setBackgroundResource(R.drawable.corner_4_wait);
				}
			}
		});
		feed_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
																		int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
																int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(leave_qq_et.getText().toString()) &&
						!TextUtils.isEmpty(feed_edit.getText().toString())) {
					feed_commit.setBackgroundResource(R.drawable.corner_4_pink);
				} else {
					feed_commit.setBackgroundResource(R.drawable.corner_4_wait);
				}
			}
		});
	}

	/**
	 * 设置状态栏，这个页面隐藏状态栏和导航栏
	 */
	@Override
	public void setupStatusBar() {
		// immersionBar may be null, and then the bars stay as they are.
		if (immersionBar == null) {
			return;
		}
		immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
		immersionBar.init();
	}

	@Override
	public void initView() {
		// The activity passes itself as the Context, which the presenter uses to build its
		// AppRepository.
		presenter = new FeedBackPresenter(this);
	}

	@Override
	public void showSubmitSuccess() {
		ToastUtil.showFeedSuccessToast(activity);
	}

	@Override
	public void showSubmitFailure(String errorMsg) {
		// Shows a fixed message and ignores errorMsg, while showError appends the message to it.
		ToastUtil.showYellowToast(activity, "意见反馈失败", Toast.LENGTH_SHORT);
	}

	@Override
	public void showError(String errorMsg) {
		ToastUtil.showYellowToast(activity, "意见反馈失败" + errorMsg, Toast.LENGTH_SHORT);
	}
}
