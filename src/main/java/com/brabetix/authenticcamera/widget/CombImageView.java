/*
 * Layout wrapper that inflates comb_imageview and forwards setUpperResource to its comb_upper
 * child, so passing load_1 starts that child's spin and other resources stop it.
 */
package com.brabetix.authenticcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brabetix.authenticcamera.R;

public class CombImageView extends RelativeLayout {

    private ChangedImageView upperImage;

    public CombImageView(Context context) {
        super(context);
        initView(context);
    }

    public CombImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CombImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CombImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With a null parent, the root element's layout_ attributes are not applied; addView then
        // gives it this layout's default params.
        View mRootView = mInflater.inflate(R.layout.comb_imageview, null);

        // The child with this id must be a ChangedImageView, otherwise the assignment throws
        // ClassCastException.
        upperImage = mRootView.findViewById(R.id.comb_upper);

        addView(mRootView);
    }

    public void setUpperResource(int resid) {
        upperImage.setBackgroundResource(resid);
    }

}
