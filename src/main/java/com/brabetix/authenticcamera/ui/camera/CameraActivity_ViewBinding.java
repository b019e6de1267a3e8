/*
 * Binds CameraActivity's view fields to views found in its window, and clears them again on
 * unbind. The one-argument constructor takes the window's decor view and passes it to the
 * two-argument one, which assigns every field by resource id. unbind then nulls the same set of
 * fields. Binding has to happen after the activity's layout is set, because every lookup is
 * required, and each binding can be unbound only once.
 */
package com.brabetix.authenticcamera.ui.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.widget.glcamera.CameraGLView2;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the fields. It is set to null on unbind, which is how a second
   * unbind call is detected.
   */
  private CameraActivity target;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // Searches from the window's decor view, so views anywhere in the activity's content hierarchy
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // Each required lookup throws, with the quoted field name in its message, if the id is absent
    // or the view is not of the given class. A layout change therefore shows up here and not later
    // as a null field.
    target.glCameraView = Utils.findRequiredViewAsType(source, R.id.glCameraView, "field 'glCameraView'", CameraGLView2.class);
    target.ivRecord = Utils.findRequiredViewAsType(source, R.id.ivRecord, "field 'ivRecord'", ImageView.class);
    target.ivPix = Utils.findRequiredViewAsType(source, R.id.ivPix, "field 'ivPix'", ImageView.class);
    target.ivSwitch = Utils.findRequiredViewAsType(source, R.id.ivSwitch, "field 'ivSwitch'", ImageView.class);
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.ivFlash, "field 'ivFlash'", ImageView.class);
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'ivSetting'", ImageView.class);
    target.llTopMenu = Utils.findRequiredViewAsType(source, R.id.llTopMenu, "field 'llTopMenu'", LinearLayout.class);
    target.rlMainMenu = Utils.findRequiredViewAsType(source, R.id.rlMainMenu, "field 'rlMainMenu'", RelativeLayout.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.ivPic, "field 'ivPic'", ImageView.class);
    target.llPic = Utils.findRequiredViewAsType(source, R.id.llPic, "field 'llPic'", LinearLayout.class);
    // view1 is looked up as a plain View, so any view type with this id is accepted.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    target.ivConver = Utils.findRequiredViewAsType(source, R.id.ivConver, "field 'ivConver'", ImageView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
    target.ivModel = Utils.findRequiredViewAsType(source, R.id.ivModel, "field 'ivModel'", ImageView.class);
    target.llModel = Utils.findRequiredViewAsType(source, R.id.llModel, "field 'llModel'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.glCameraView = null;
    target.ivRecord = null;
    target.ivPix = null;
    target.ivSwitch = null;
    target.ivFlash = null;
    target.ivSetting = null;
    target.llTopMenu = null;
    target.rlMainMenu = null;
    target.ivPic = null;
    target.llPic = null;
    target.view1 = null;
    target.tvText = null;
    target.ivConver = null;
    target.tvModel = null;
    target.ivModel = null;
    target.llModel = null;
  }
}
