/*
 * Image view that fills its parent's width and sets its height from the screen width and an aspect
 * code passed to setSize: 1 for square, 2 for 4:3 and 3 for 16:9. The height is based on the
 * screen width, not on the parent's measured width.
 */
package com.brabetix.authenticcamera.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabetix.authenticcamera.utils.ScreenUtil;

public class AdjustImageView extends ImageView {

    private Context context;

    public AdjustImageView(Context context) {
        super(context);
        this.context = context;
    }

    public AdjustImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdjustImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AdjustImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Without layout params, for example before the view is added to a parent, the call returns
     * with no change; any other code leaves the params unchanged but still reapplies them.
     */
    public void setSize(int ratio) {
        ViewGroup.LayoutParams lp = getLayoutParams();

        if (ratio == 1) {
            if (lp == null) {
                return;
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ScreenUtil.getScreenWidth(context);
        } else if (ratio == 2) {
            if (lp == null) {
                return;
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1440,
            // while 1081 gives 4324/3 = 1441.
            lp.height = ScreenUtil.getScreenWidth(context) * 4/3;
        } else if (ratio == 3) {
            if (lp == null) {
                return;
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ScreenUtil.getScreenWidth(context) * 16/9;
        }
        if (lp == null) {
            return;
        }
        setLayoutParams(lp);
    }
}
