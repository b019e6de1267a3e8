/*
 * Binds SetActivity's back button and two setting rows to its fields by id. The views come from a
 * source view, which defaults to the window decor view. unbind clears those fields and the target,
 * so it works only once.
 */
package com.brabetix.authenticcamera.ui.set;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brabetix.authenticcamera.R;

public class SetActivity_ViewBinding implements Unbinder {
	private SetActivity target;

	@UiThread
	public SetActivity_ViewBinding(SetActivity target) {
		// Uses the decor view as the lookup root, so setContentView must already have run.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SetActivity_ViewBinding(SetActivity target, View source) {
		this.target = target;

		// Lookup fails for a missing id or wrong view class, and the quoted field name labels that
		// error.
		target.set_back = Utils.findRequiredViewAsType(source, R.id.set_back, "field 'set_back'", ImageView.class);
		target.clear_save = Utils.findRequiredViewAsType(source, R.id.clear_save, "field 'clear_save'", RelativeLayout.class);
		target.feed_back = Utils.findRequiredViewAsType(source, R.id.feed_back, "field 'feed_back'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SetActivity target = this.target;
		// Clearing target before nulling the fields makes any later unbind throw.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.set_back = null;
		target.clear_save = null;
		target.feed_back = null;
	}
}
