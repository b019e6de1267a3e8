/*
 * Runs an OpenGL ES drawing loop on its own thread, fed by other threads through one shared lock.
 * start launches the thread and blocks until run has reset its flags. setSurface hands over an EGL
 * context, a texture id and a target window, then blocks until woken, which initEgl does once the
 * EGL objects exist. The draw methods copy a texture id and two 4x4 matrices into shared state and
 * bump a pending-draw counter; run snapshots that state under the lock and draws outside it.
 * release stops the loop and waits until the EGL objects are torn down, and no frame is drawn
 * before setSurface has run.
 */
package com.brabetix.authenticcamera.widget.glcamera.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

public final class RenderThread implements Runnable {

    private static final boolean DEBUG = false;
    private static final String TAG = "RenderHandler";
    /**
     * Guards every mutable field below and is also the monitor for the start, surface and release
     * handshakes.
     */
    private final Object lock = new Object();
    /**
     * Pending target window; initEgl sets it back to null after creating the window surface from
     * it.
     */
    private Object surface;
    private EGLContext eglContext;
    /**
     * -1 means no texture; run skips drawing while its snapshot of this id is negative.
     */
    private int textureId = -1;
    private boolean recordable;

    private EglCore eglCore;
    private EglCore.WindowSurface windowSurface;
    private GlTextures drawer;
    /**
     * Draw requests not yet served; each loop pass consumes one, so three requests made during one
     * frame yield three more frames, all with the latest matrices.
     */
    private int drawRequests;
    /**
     * Two 4x4 matrices back to back: indices 0-15 hold the texture matrix and 16-31 the MVP
     * matrix.
     */
    private float[] matrices = new float[32];

    /**
     * released ends the loop; surfaceChanged tells run to rebuild EGL on its next pass.
     */
    private boolean released, surfaceChanged;

    public static final RenderThread start(final String name) {
        final RenderThread thread = new RenderThread();
        synchronized (thread.lock) {
            // The lock is held while the thread starts, so run cannot reach its notifyAll before
            // this wait begins; a null or empty name falls back to TAG.
            new Thread(thread, !TextUtils.isEmpty(name) ? name : TAG).start();
            try {
                // An interrupt is swallowed and the thread is returned anyway.
                thread.lock.wait();
            } catch (final InterruptedException e) {
            }
        }
        return thread;
    }

    public final void setSurface(final EGLContext shared_context, final int tex_id,
                                 final Object surface, final boolean recordable) {

        // Only these three window types are accepted; anything else, null included, throws.
        if ((surface instanceof Surface) || (surface instanceof SurfaceTexture) || (surface instanceof SurfaceHolder)) {
            synchronized (lock) {
                if (released) {
                    return;
                }
                eglContext = shared_context;
                this.textureId = tex_id;
                this.surface = surface;
                this.recordable = recordable;
                surfaceChanged = true;
                // Resets only the texture half; the MVP half keeps its last value until the next
                // draw request.
                Matrix.setIdentityM(matrices, 0);
                lock.notifyAll();

                try {
                    // Released by initEgl's notifyAll after the render thread has created the
                    // window surface.
                    lock.wait();
                } catch (final InterruptedException e) {
                }
            }
        } else {
            throw new RuntimeException("unsupported window type:" + surface);
        }
    }

    public final void drawFrame() {
        // Passes the stored texture matrix back in and a null MVP, so the MVP half becomes
        // identity.
        requestDraw(textureId, matrices, null);
    }

    public final void drawTexture(final int tex_id) {
        requestDraw(tex_id, matrices, null);
    }

    public final void drawWithMatrix(final float[] matrix) {
        requestDraw(textureId, matrix, null);
    }

    public final void drawWithMatrices(final float[] matrix, final float[] mvp_matrix) {
        requestDraw(textureId, matrix, mvp_matrix);
    }

    public final void drawTextureWithMatrix(final int tex_id, final float[] matrix) {
        requestDraw(tex_id, matrix, null);
    }

    public final void requestDraw(final int tex_id, final float[] matrix, final float[] mvp_matrix) {
        synchronized (lock) {
            if (released) {
                return;
            }
            this.textureId = tex_id;
            // A null or shorter array falls back to identity; only the first 16 values are read.
            if (matrix != null && matrix.length >= 16) {
                System.arraycopy(matrix, 0, matrices, 0, 16);
            } else {
                Matrix.setIdentityM(matrices, 0);
            }
            if (mvp_matrix != null && mvp_matrix.length >= 16) {
                // Rotating a copy leaves the caller's array untouched; rotateM multiplies it by a
                // 90 degree turn about the z axis.
                float[] temp = new float[16];
                System.arraycopy(mvp_matrix, 0, temp, 0, 16);
                Matrix.rotateM(temp,0,90,0,0,1);
                System.arraycopy(temp, 0, matrices, 16, 16);
            } else {
                Matrix.setIdentityM(matrices, 16);
            }
            // Requests are counted, not merged, so each call leads to its own frame.
            drawRequests++;
            lock.notifyAll();
        }
    }

    public final void drawWithRotation(final float[] matrix, final float[] mvp_matrix, final int rotation) {
        requestDrawRotated(textureId, matrix, mvp_matrix, rotation);
    }

    /**
     * Same as requestDraw but with a caller-chosen angle in degrees; 0 leaves the MVP matrix as
     * given.
     */
    public final void requestDrawRotated(final int tex_id, final float[] matrix, final float[] mvp_matrix, final int rotation) {
        synchronized (lock) {
            if (released) {
                return;
            }
            this.textureId = tex_id;
            if (matrix != null && matrix.length >= 16) {
                System.arraycopy(matrix, 0, matrices, 0, 16);
            } else {
                Matrix.setIdentityM(matrices, 0);
            }
            if (mvp_matrix != null && mvp_matrix.length >= 16) {
                float[] temp = new float[16];
                System.arraycopy(mvp_matrix, 0, temp, 0, 16);
                Matrix.rotateM(temp,0,rotation,0,0,1);
                System.arraycopy(temp, 0, matrices, 16, 16);
            } else {
                Matrix.setIdentityM(matrices, 16);
            }
            drawRequests++;
            lock.notifyAll();
        }
    }

    public boolean isSurfaceValid() {
        synchronized (lock) {
            // Only a Surface can report itself invalid; a SurfaceTexture, a SurfaceHolder or null
            // counts as valid.
            return !(surface instanceof Surface) || ((Surface) surface).isValid();
        }
    }

    public final void release() {
        synchronized (lock) {
            if (released) {
                return;
            }
            // The notifyAll wakes run if it is idle, and the wait returns when run's final block
            // has released EGL.
            released = true;
            lock.notifyAll();
            try {
                lock.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    @Override
    public final void run() {
        // Resets state and wakes start.
        synchronized (lock) {
            // Clears state, then wakes the thread blocked in start.
            released = false;
            surfaceChanged = false;
            drawRequests = 0;
            lock.notifyAll();
        }
        boolean localRequestDraw;
        // Local snapshot so drawing happens outside the lock while callers keep updating the
        // shared matrices.
        final float[] drawMatrices = new float[32];
        int drawTextureId = -1;
        for (; ; ) {
            synchronized (lock) {
                if (released) {
                    break;
                }
                if (surfaceChanged) {
                    // initEgl runs while holding the lock, so callers block for the whole EGL
                    // setup.
                    localRequestDraw = surfaceChanged = false;
                    initEgl();
                }
                localRequestDraw = (drawRequests > 0);
                if (localRequestDraw) {
                    drawRequests--;
                    drawTextureId = textureId;
                    System.arraycopy(matrices, 0, drawMatrices, 0, 32);
                }
            }
            if (localRequestDraw) {
                // Skipped while EGL is not built or the texture id is negative; the request is
                // still consumed.
                if ((eglCore != null) && (drawTextureId >= 0)) {

                    windowSurface.makeCurrent();
                    // Clears to opaque yellow, so anything the draw does not cover shows yellow.
                    GLES20.glClearColor(1f, 1f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    // Hands the MVP half over by offset 16 before draw receives the whole 32-float
                    // array.
                    drawer.setMatrix(drawMatrices, 16);
                    drawer.draw(drawTextureId, drawMatrices);
                    windowSurface.swap();
                }
            } else {
                synchronized (lock) {
                    // The predicate loop guards against spurious wakeups and against notifyAll
                    // calls made for other handshakes.
                    try {
                        while (!released && !surfaceChanged && drawRequests == 0) lock.wait();
                    } catch (final InterruptedException e) {
                        // An interrupt ends the loop and falls through to cleanup.
                        break;
                    }
                }
            }
        }
        // Marking released makes later setSurface and draw calls return early; EGL is freed on
        // this thread, then release is woken.
        synchronized (lock) {
            released = true;
            releaseEgl();
            lock.notifyAll();
        }
    }

    private final void initEgl() {
        // Tears down any previous EGL objects, so a second setSurface replaces the old surface.
        releaseEgl();
        eglCore = new EglCore(eglContext, false, recordable);
        windowSurface = eglCore.createWindowSurface(surface);
        windowSurface.makeCurrent();
        drawer = new GlTextures(false);
        surface = null;
        // Wakes the thread waiting in setSurface.
        lock.notifyAll();
    }

    private final void releaseEgl() {
        // The window surface and drawer are released before the core they were created under.
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
