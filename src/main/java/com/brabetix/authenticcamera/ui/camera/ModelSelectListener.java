/*
 * Callback through which ModelAdapter reports the position of a clicked model icon.
 */
package com.brabetix.authenticcamera.ui.camera;

public interface ModelSelectListener {

  void onModelSelected(int index);

}
