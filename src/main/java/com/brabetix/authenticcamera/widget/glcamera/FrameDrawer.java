/*
 * Wraps a GlTextures OES drawer with a fixed viewport size and a texture matrix chosen per camera.
 * create copies the MVP, mirrors it for the front camera and builds the program; draw sets the
 * viewport and draws; release frees the program. CustomTakePictureOESRenderer uses it to draw into
 * its offscreen target.
 */
package com.brabetix.authenticcamera.widget.glcamera;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.brabetix.authenticcamera.widget.glcamera.render.GlTextures;

/**
 * Draws the camera's OES texture upright in portrait onto the current surface of w x h. Build,
 * draw and release on the GL thread.
 */
public class FrameDrawer {

    /**
     * Texture transforms that turn the landscape sensor image upright for a portrait view. The back
     * sensor is mounted at 90 degrees, so (s, t) samples (1 - t, 1 - s); the front one at 270
     * degrees, so (s, t) samples (t, s), and the MVP then mirrors it like a looking glass.
     */
    private static final float[] BACK_TEX_MATRIX = {
            0f, -1f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f
    };
    /**
     * Check against the back matrix: there the quad's corner (0, 0) samples (1, 1) and (1, 0)
     * samples (1, 0); here s and t swap, so (1, 0) samples (0, 1).
     */
    private static final float[] FRONT_TEX_MATRIX = {
            0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f
    };

    private final int width;
    private final int height;
    private final float[] mvpMatrix = new float[16];
    /**
     * Starts as the back matrix and is replaced on each create; the static arrays are shared by
     * all instances and only read.
     */
    private float[] texMatrix = BACK_TEX_MATRIX;
    private GlTextures drawer;

    public FrameDrawer(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Builds the OES program and quad. matrix (16 floats, copied) is the MVP, as
     * TransformUtil.computeMatrix scaled it; for the front camera it is mirrored horizontally.
     */
    public void create(boolean frontCamera, float[] matrix) {
        if (matrix != null && matrix.length >= 16) {
            // Copied, so later changes to the caller's array do not affect drawing; a null or
            // short array falls back to identity.
            System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
        } else {
            Matrix.setIdentityM(mvpMatrix, 0);
        }
        if (frontCamera) {
            // scaleM multiplies on the right, so x is negated in model space before the caller's
            // scaling applies, which mirrors the symmetric quad about its centre.
            Matrix.scaleM(mvpMatrix, 0, -1f, 1f, 1f);
        }
        texMatrix = frontCamera ? FRONT_TEX_MATRIX : BACK_TEX_MATRIX;
        // The old program is freed before a new one is built, so create may be called again.
        release();
        drawer = new GlTextures(true);
        drawer.setMatrix(mvpMatrix, 0);
    }

    /**
     * Sets the viewport to w x h and draws the OES texture over it. Does nothing before create.
     */
    public void draw(int textureId) {
        if (drawer == null) {
            return;
        }
        // Set on every draw because the same context may draw to targets of other sizes between
        // calls.
        GLES20.glViewport(0, 0, width, height);
        drawer.draw(textureId, texMatrix);
    }

    /**
     * Deletes the program and buffers. Safe to call more than once.
     */
    public void release() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }
}
