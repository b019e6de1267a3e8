/*
 * Works only on the ratio of the two aspect ratios, so absolute pixel counts cancel out; one
 * scaleM call stretches either x or y and leaves the other at 1.
 */
package com.brabetix.authenticcamera.utils;

import android.opengl.Matrix;

/**
 * Scales a GL model matrix so that an image of one size shows in a view of another without being
 * stretched.
 */
public class TransformUtil {

    /** Centre crop: the image fills the whole view, the overflow is cut off. */
    private static final int SCALE_TYPE_CROP = 1;

    /**
     * Scales the 4x4 column-major matrix m in place, so a full-screen quad drawn with it keeps the
     * image's aspect. With scale type 1 (crop) one axis grows past the view; any other type, or a
     * zero size, leaves m unchanged.
     */
    public static void computeMatrix(float[] m, int scaleType, int imageWidth, int imageHeight,
                                     int viewWidth, int viewHeight) {
        // A zero size would divide by zero in the ratio below.
        if (scaleType != SCALE_TYPE_CROP || imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // ratio > 1 means the image is wider than the view, relative to their heights.
        float ratio = ((float) imageWidth / imageHeight) / ((float) viewWidth / viewHeight);
        // Example: a 1920x1080 image in a 1080x1920 view gives 1.778 / 0.5625 ≈ 3.16, so x is
        // stretched 3.16 times and the sides fall outside the view.
        if (ratio > 1f) {
            Matrix.scaleM(m, 0, ratio, 1f, 1f);
        } else {
            // Example: a 1080x1920 image in a 1080x1800 view gives 0.5625 / 0.6 = 0.9375, so y
            // grows by 1 / 0.9375 ≈ 1.067 and the top and bottom are cut.
            Matrix.scaleM(m, 0, 1f, 1f / ratio, 1f);
        }
    }
}
