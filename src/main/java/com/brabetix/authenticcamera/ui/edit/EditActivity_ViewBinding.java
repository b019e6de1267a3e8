/*
 * Binds EditActivity's annotated view fields to views in its window, and nulls them again on
 * unbind. The one-argument constructor uses the window's decor view as the search root. The
 * two-argument one assigns each field, and unbind clears the same set and rejects a second call.
 * Binding must be complete before initData runs, because that method uses several of these views.
 */
package com.brabetix.authenticcamera.ui.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.widget.AdjustImageView;

public class EditActivity_ViewBinding implements Unbinder {
  /**
   * Nulled on unbind. A null value marks the binding as already cleared.
   */
  private EditActivity target;

  @UiThread
  public EditActivity_ViewBinding(EditActivity target) {
    // Searching from the decor view reaches every view in the activity's content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    // A missing id, or a view of another class, throws with the quoted field name in the message,
    // so layout mismatches fail at bind time.
    target.edit_image = Utils.findRequiredViewAsType(source, R.id.edit_image, "field 'edit_image'", AdjustImageView.class);
    target.edit_rl_1_1 = Utils.findRequiredViewAsType(source, R.id.edit_rl_1_1, "field 'edit_rl_1_1'", RelativeLayout.class);
    target.edit_image_net = Utils.findRequiredViewAsType(source, R.id.edit_image_net, "field 'edit_image_net'", AdjustImageView.class);
    target.edit_close_black = Utils.findRequiredViewAsType(source, R.id.edit_close_black, "field 'edit_close_black'", TextView.class);
    target.edit_save_black = Utils.findRequiredViewAsType(source, R.id.edit_save_black, "field 'edit_save_black'", ImageView.class);
    target.edit_white_bottom = Utils.findRequiredViewAsType(source, R.id.edit_white_bottom, "field 'edit_white_bottom'", ImageView.class);
    target.edit_compare_rl = Utils.findRequiredViewAsType(source, R.id.edit_compare_rl, "field 'edit_compare_rl'", RelativeLayout.class);
    target.edit_radio = Utils.findRequiredViewAsType(source, R.id.edit_radio, "field 'edit_radio'", Switch.class);
    target.edit_title_white = Utils.findRequiredViewAsType(source, R.id.edit_title_white, "field 'edit_title_white'", ImageView.class);
    target.edit_now = Utils.findRequiredViewAsType(source, R.id.edit_now, "field 'edit_now'", TextView.class);
    target.edit_net = Utils.findRequiredViewAsType(source, R.id.edit_net, "field 'edit_net'", TextView.class);
    target.icon_yuantu = Utils.findRequiredViewAsType(source, R.id.icon_yuantu, "field 'icon_yuantu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds its views, and any later use of these fields in the
    // activity throws a NullPointerException.
    target.edit_image = null;
    target.edit_rl_1_1 = null;
    target.edit_image_net = null;
    target.edit_close_black = null;
    target.edit_save_black = null;
    target.edit_white_bottom = null;
    target.edit_compare_rl = null;
    target.edit_radio = null;
    target.edit_title_white = null;
    target.edit_now = null;
    target.edit_net = null;
    target.icon_yuantu = null;
  }
}
