/*
 * Looks up each of the thirteen view fields of InputWaterActivity by id under a root view and
 * assigns it to the activity. unbind nulls those same fields, and it may run only once.
 */
package com.brabetix.authenticcamera.ui.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.widget.CombImageView;

public class InputWaterActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; while it is null, a further unbind call
     * throws.
     */
    private InputWaterActivity target;

    @UiThread
    public InputWaterActivity_ViewBinding(InputWaterActivity target) {
        // The window decor view is used as the lookup root, so the activity's content view must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InputWaterActivity_ViewBinding(InputWaterActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, and the quoted
        // text names the field in that error.
        target.input_image = Utils.findRequiredViewAsType(source, R.id.input_image, "field 'input_image'", ImageView.class);
        target.input_close = Utils.findRequiredViewAsType(source, R.id.input_close, "field 'input_close'", TextView.class);
        target.input_share = Utils.findRequiredViewAsType(source, R.id.input_share, "field 'input_share'", ImageView.class);
        target.input_share_black = Utils.findRequiredViewAsType(source, R.id.input_share_black, "field 'input_share_black'", ImageView.class);
        target.input_title_white = Utils.findRequiredViewAsType(source, R.id.input_title_white, "field 'input_title_white'", ImageView.class);
        target.input_save = Utils.findRequiredViewAsType(source, R.id.input_save, "field 'input_save'", TextView.class);
        target.input_rl_1_1 = Utils.findRequiredViewAsType(source, R.id.input_rl_1_1, "field 'input_rl_1_1'", RelativeLayout.class);
        target.input_rl_16 = Utils.findRequiredViewAsType(source, R.id.input_rl_16, "field 'input_rl_16'", RelativeLayout.class);
        target.upload_wait = Utils.findRequiredViewAsType(source, R.id.upload_wait, "field 'upload_wait'", CombImageView.class);
        target.wait_rl = Utils.findRequiredViewAsType(source, R.id.wait_rl, "field 'wait_rl'", RelativeLayout.class);
        target.input_close_black = Utils.findRequiredViewAsType(source, R.id.input_close_black, "field 'input_close_black'", TextView.class);
        target.input_save_black = Utils.findRequiredViewAsType(source, R.id.input_save_black, "field 'input_save_black'", TextView.class);
        target.input_white_2 = Utils.findRequiredViewAsType(source, R.id.input_white_2, "field 'input_white_2'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared before the views are nulled, so a repeated call hits the check
        // above instead of re-running the cleanup.
        InputWaterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.input_image = null;
        target.input_close = null;
        target.input_share = null;
        target.input_share_black = null;
        target.input_title_white = null;
        target.input_save = null;
        target.input_rl_1_1 = null;
        target.input_rl_16 = null;
        target.upload_wait = null;
        target.wait_rl = null;
        target.input_close_black = null;
        target.input_save_black = null;
        target.input_white_2 = null;
    }
}
