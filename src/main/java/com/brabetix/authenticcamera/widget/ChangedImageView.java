/*
 * Image view whose setBackgroundResource sets the foreground image instead, and which spins
 * endlessly while it shows the load_1 drawable.
 */
package com.brabetix.authenticcamera.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.brabetix.authenticcamera.R;

public class ChangedImageView extends ImageView{
    private ChangedImageView nestedImage;

    public ChangedImageView(Context context) {
        super(context);
    }

    public ChangedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (resid == R.drawable.load_1) {
            setImageResource(R.drawable.load_1);
            // Rotation from 0 to 360 degrees about the view's own center, since both pivots are
            // half of its size.
            final RotateAnimation rotateAnimation = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 100 ms per turn means ten turns per second, repeated without end after a 10 ms start
            // delay.
            rotateAnimation.setDuration(100);

            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setStartOffset(10);
            setAnimation(rotateAnimation);
        } else {
            setImageResource(resid);
            // Any other resource stops a running spin, so switching away from load_1 leaves a
            // still image.
            clearAnimation();
        }
    }
}
