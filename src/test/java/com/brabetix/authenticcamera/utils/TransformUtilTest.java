/*
 * Checks TransformUtil.computeMatrix starting from an identity matrix. Only the x scale at index 0
 * and the y scale at index 5 of the 4 × 4 result are read.
 */
package com.brabetix.authenticcamera.utils;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformUtilTest {

    private static float[] crop(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        TransformUtil.computeMatrix(m, 1, imageWidth, imageHeight, viewWidth, viewHeight);
        return m;
    }

    @Test
    public void cropGrowsTheAxisThatOverflowsTheView() {
        // A 9:16 preview in a 3:4 view: full width, the height overflows by 4/3.
        float[] tall = crop(1080, 1920, 1080, 1440);
        assertEquals(1f, tall[0], 1e-4f);
        assertEquals(4f / 3f, tall[5], 1e-4f);
        // A 16:9 preview in a 9:16 view: full height, the width overflows.
        float[] wide = crop(1920, 1080, 1080, 1920);
        // 256/81 is (16/9) ÷ (9/16), the image aspect over the view aspect. Likewise, 4/3 above is
        // 0.75 ÷ 0.5625.
        assertEquals(256f / 81f, wide[0], 1e-4f);
        assertEquals(1f, wide[5], 1e-4f);
    }
}
