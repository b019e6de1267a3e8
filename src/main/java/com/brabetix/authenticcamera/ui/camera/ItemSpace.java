/*
 * Adds a bottom gap under every grid item, and a left gap to every item except the first of each
 * row of five.
 */
package com.brabetix.authenticcamera.ui.camera;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpace extends RecyclerView.ItemDecoration {

  private int spacing;
  private int spanCount;

  public ItemSpace(int spacing) {
    this.spacing = spacing;
    spanCount = 5;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    outRect.bottom = spacing;
    // With spanCount 5, positions 0, 5 and 10 start a row and get no left gap, while position 7
    // gets the spacing.
    if (parent.getChildLayoutPosition(view) % spanCount == 0) {
      outRect.left = 0;
    } else {
      outRect.left = spacing;
    }
  }
}
