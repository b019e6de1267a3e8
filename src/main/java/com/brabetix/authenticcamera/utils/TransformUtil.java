package com.brabetix.authenticcamera.utils;

import android.opengl.Matrix;

/**
 * Scales a GL model matrix so that an image of one size shows in a view of another without being
 * stretched.
 */
public class TransformUtil {

    /** Letterbox: the whole image fits inside the view, bars fill the rest. */
    private static final int SCALE_TYPE_FIT = 0;
    /** Centre crop: the image fills the whole view, the overflow is cut off. */
    private static final int SCALE_TYPE_CROP = 1;

    /**
     * Scales the 4x4 column-major matrix m in place. A full-screen quad drawn with it keeps the
     * image's aspect: with scale type 1 (crop) one axis grows past the view, with 0 (fit) one axis
     * shrinks inside it. Any other type, or a zero size, leaves m unchanged.
     */
    public static void computeMatrix(float[] m, int scaleType, int imageWidth, int imageHeight,
                                     int viewWidth, int viewHeight) {
        if (m == null || imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        if (scaleType != SCALE_TYPE_FIT && scaleType != SCALE_TYPE_CROP) {
            return;
        }
        float imageRatio = (float) imageWidth / imageHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        // ratio > 1 means the image is wider than the view, relative to their heights.
        float ratio = imageRatio / viewRatio;
        float scaleX = 1f;
        float scaleY = 1f;
        if (scaleType == SCALE_TYPE_CROP) {
            if (ratio > 1f) {
                scaleX = ratio;
            } else {
                scaleY = 1f / ratio;
            }
        } else {
            if (ratio > 1f) {
                scaleY = 1f / ratio;
            } else {
                scaleX = ratio;
            }
        }
        Matrix.scaleM(m, 0, scaleX, scaleY, 1f);
    }
}
