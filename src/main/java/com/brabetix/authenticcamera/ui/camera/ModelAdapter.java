/*
 * Shows a fixed set of model icons and tracks which one is selected. Clicking an icon records its
 * position, tells the listener and rebinds every row. bindHolder then draws the red highlight on
 * the new selection and clears it from the old one.
 */
package com.brabetix.authenticcamera.ui.camera;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabetix.authenticcamera.R;

public class ModelAdapter extends RecyclerView.Adapter {

  /**
   * The item count and the positions come straight from this array, so adding an icon here adds a
   * row.
   */
  private int[] iconResIds = {
      R.drawable.icon_model_menu1, R.drawable.icon_model_menu2, R.drawable.icon_model_menu3, R.drawable.icon_model_menu4,
      R.drawable.icon_model_menu5, R.drawable.icon_model_menu6, R.drawable.icon_model_menu7, R.drawable.icon_model_menu8,
      R.drawable.icon_model_menu9, R.drawable.icon_model_menu10, R.drawable.icon_model_menu11, R.drawable.icon_model_menu12,
      R.drawable.icon_model_menu13, R.drawable.icon_model_menu14, R.drawable.icon_model_menu15
  };
  /**
   * The first icon is highlighted before any click.
   */
  private int selectedPosition = 0;
  private ModelSelectListener listener;

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindHolder((ModelHolder) holder, position);
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  @NonNull
  public ModelHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model, parent, false);
    return new ModelHolder(view);
  }

  public void bindHolder(@NonNull ModelHolder holder, final int position) {
    // The click listener is replaced on every bind and captures that bind's position. The full
    // rebind after each click keeps these positions current.
    holder.icon.setImageResource(iconResIds[position]);

    if (selectedPosition == position) {
      holder.container.setBackgroundResource(R.drawable.corner_red);
    } else {
      // The background must be cleared because recycled holders may still show another row's
      // highlight.
      holder.container.setBackground(null);
    }

    holder.icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedPosition = position;
        if (listener != null) {
          listener.onModelSelected(position);
        }
        // The full rebind is what removes the previous highlight. The listener has already been
        // called and sees the new value through getSelectedPosition.
        notifyDataSetChanged();
      }
    });
  }

  @Override
  public int getItemCount() {
    return iconResIds == null ? 0 : iconResIds.length;
  }

  public void setListener(ModelSelectListener listener) {
    this.listener = listener;
  }

  public ModelSelectListener getListener() {
    return listener;
  }

  /**
   * The position must be between 0 and 14, the bounds of the icon array, or this throws.
   */
  public int getIconRes(int position) {
    return iconResIds[position];
  }
}
