/*
 * Declares the settings view and presenter contracts, which add nothing to their base interfaces.
 */
package com.brabetix.authenticcamera.ui.set;

import com.brabetix.base.BasePresenter;

public interface SetContract {
	interface SetView extends com.brabetix.base.BaseView {


	}

	interface Presenter extends BasePresenter<SetView> {

	}
}
