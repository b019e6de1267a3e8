/*
 * Binds the four views of FeedBackActivity by id. Each view is looked up in a source view and
 * assigned to the matching activity field. unbind nulls those fields and drops the target, so only
 * the first unbind succeeds.
 */
package com.brabetix.authenticcamera.ui.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brabetix.authenticcamera.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
	private FeedBackActivity target;

	@UiThread
	public FeedBackActivity_ViewBinding(FeedBackActivity target) {
		// Without an explicit source, views are looked up under the window's decor view, so the
		// content view must already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails when the id is absent or the view is not of the given
		// class, and the quoted name identifies the field in that error.
		target.feed_edit = Utils.findRequiredViewAsType(source, R.id.feed_edit, "field 'feed_edit'", EditText.class);
		target.leave_qq_et = Utils.findRequiredViewAsType(source, R.id.leave_qq_et, "field 'leave_qq_et'", EditText.class);
		target.feed_commit = Utils.findRequiredViewAsType(source, R.id.feed_commit, "field 'feed_commit'", TextView.class);
		target.feed_activity_back = Utils.findRequiredViewAsType(source, R.id.feed_activity_back, "field 'feed_activity_back'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		FeedBackActivity target = this.target;
		// A second unbind throws here instead of silently nulling the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.feed_edit = null;
		target.leave_qq_et = null;
		target.feed_commit = null;
		target.feed_activity_back = null;
	}
}
