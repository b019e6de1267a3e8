/*
 * Holds the icon and its highlight container for one ModelAdapter row, both found once by id when
 * the row view is created.
 */
package com.brabetix.authenticcamera.ui.camera;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabetix.authenticcamera.R;

public class ModelHolder extends RecyclerView.ViewHolder {

  public ImageView icon;
  public LinearLayout container;

  public ModelHolder(View itemView) {
    super(itemView);

    icon = itemView.findViewById(R.id.ivModel);
    container = itemView.findViewById(R.id.llModel);
  }
}
