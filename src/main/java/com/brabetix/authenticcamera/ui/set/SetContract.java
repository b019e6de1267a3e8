package com.brabetix.authenticcamera.ui.set;

import com.brabetix.base.BasePresenter;

/**
 * Neither interface adds anything beyond BaseView and BasePresenter.
 */
public interface SetContract {
	interface View2 extends com.brabetix.base.BaseView {


	}

	interface Presenter extends BasePresenter<View2> {

	}
}
