/*
 * Captures a still frame. create builds an offscreen RGBA texture and framebuffer plus a
 * FrameDrawer; takePicture draws the camera texture into them and copies the pixels into the
 * caller's buffer; destroy frees every GL object. create must come before takePicture, and all
 * calls need the same current EGL context, since the GL names belong to it.
 */
package com.brabetix.authenticcamera.widget.glcamera;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.brabetix.authenticcamera.widget.glcamera.render.GlTextures;

import java.nio.ByteBuffer;

/**
 * Renders the camera's OES texture into an offscreen framebuffer of w x h and reads it back as
 * RGBA bytes, for saving a picture. Every call runs on the GL thread.
 */
public class CustomTakePictureOESRenderer {

    private final int width;
    private final int height;
    /**
     * GL names of the framebuffer and its colour texture; 0 means not created, since GL never
     * hands out 0.
     */
    private int framebuffer;
    private int texture;
    private FrameDrawer drawer;

    public CustomTakePictureOESRenderer(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Creates the framebuffer with a w x h RGBA texture as its colour attachment, and the OES
     * drawer with matrix (16 floats, not changed) as MVP, mirrored for the front camera.
     */
    public void create(boolean frontCamera, float[] matrix) {
        // Freeing first lets create be called again without leaking the previous framebuffer,
        // texture and drawer.
        destroy();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // A null data pointer only reserves w x h x 4 bytes of storage; the contents stay
        // undefined until drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Only rendered into and read back, never sampled, so no mipmaps are needed.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Unbinding returns drawing to the window surface until takePicture binds this framebuffer
        // again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // glReadPixels returns the bottom row first, while Bitmap.copyPixelsFromBuffer takes the
        // first row as the top, so the picture is drawn upside down into the framebuffer.
        float[] flipped = new float[16];
        // Writes matrix times a y-scale of -1 into flipped and leaves the caller's array
        // untouched; matrix must be non-null with 16 floats, because scaleM reads it directly.
        Matrix.scaleM(flipped, 0, matrix, 0, 1f, -1f, 1f);
        drawer = new FrameDrawer(width, height);
        drawer.create(frontCamera, flipped);
    }

    /**
     * Renders the OES texture into the framebuffer and reads its w x h RGBA pixels into out, which
     * must hold w * h * 4 bytes from position 0. out is left at position 0. Does nothing before
     * create.
     */
    public void takePicture(int textureId, ByteBuffer out) {
        if (drawer == null) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Clears what the previous capture left in any area the quad does not cover.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // FrameDrawer sets the viewport to w x h to match this target, and the viewport stays that
        // size afterwards, so drawing to the screen must set its own.
        drawer.draw(textureId);
        // glReadPixels writes from the buffer's position, so the buffer is rewound first; for
        // 720x1280, out needs 720 * 1280 * 4 = 3,686,400 bytes.
        out.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
        // Rewound again so the reader, such as Bitmap.copyPixelsFromBuffer, starts at the first
        // byte.
        out.rewind();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the framebuffer, its texture and the program. Safe to call more than once.
     */
    public void destroy() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
        if (texture != 0) {
            GlTextures.deleteTexture(texture);
            texture = 0;
        }
    }
}
