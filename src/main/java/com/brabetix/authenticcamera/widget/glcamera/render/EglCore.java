/*
 * Sets up EGL for OpenGL ES 2.0 rendering. The constructor initialises the default display, picks
 * a config and creates a context; createWindowSurface wraps window targets; WindowSurface makes
 * them current and posts frames. The usual order is construct, createWindowSurface, makeCurrent,
 * draw, swap, then release the surface and finally the core. Surfaces read the core's display and
 * context fields, so they stop working once the core is released.
 */
package com.brabetix.authenticcamera.widget.glcamera.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * An EGL14 display, config and OpenGL ES 2.0 context, with the window surfaces drawn through it.
 * Build, use and release it on one thread.
 */
public class EglCore {

    /** EGL_RECORDABLE_ANDROID: the config can feed a MediaCodec input surface. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * EGL_NO_DISPLAY and EGL_NO_CONTEXT mark what is not set up, and release tests them to skip
     * steps.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    /**
     * Makes an RGBA8888 ES 2.0 context sharing textures with shared (null shares nothing), with a
     * 16 bit depth buffer when depth, and a recordable config when recordable. Throws on failure.
     */
    public EglCore(EGLContext shared, boolean depth, boolean recordable) {
        if (shared == null) {
            // eglCreateContext takes a context object, so no sharing is expressed as
            // EGL_NO_CONTEXT.
            shared = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || EGL14.EGL_NO_DISPLAY.equals(display)) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        // The version array receives the EGL major number at index 0 and the minor at index 1; on
        // failure display is reset so the object holds no display that failed to initialise.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY;
            throw new RuntimeException("eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }

        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                // The last two pairs are filled in below, or end the list early with EGL_NONE.
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        // Five pairs fill indices 0-9, so optional pairs start at 10. Depth alone fills 10-11 and
        // the EGL_NONE at 12 ends the list; depth and recordable fill 10-13 and the final EGL_NONE
        // at 14 ends it.
        int next = 10;
        if (depth) {
            attribs[next++] = EGL14.EGL_DEPTH_SIZE;
            attribs[next++] = 16;
        }
        if (recordable) {
            attribs[next++] = EGL_RECORDABLE_ANDROID;
            attribs[next++] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is requested, and EGL returns configs in its own
        // preference order.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] < 1) {
            // No context exists yet, so release here only detaches the thread and drops the
            // config.
            release();
            throw new RuntimeException("no EGL config for RGBA8888 / ES2");
        }
        config = configs[0];

        // Requests an ES 2.0 context, matching the ES2 renderable bit required of the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, shared, contextAttribs, 0);
        if (context == null || EGL14.EGL_NO_CONTEXT.equals(context)) {
            // The error is read before release, whose own EGL calls would replace it.
            int error = EGL14.eglGetError();
            // Cleared so release does not try to destroy a context that was never made.
            context = EGL14.EGL_NO_CONTEXT;
            release();
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Wraps a Surface, SurfaceTexture or SurfaceHolder in an EGL window surface of this core.
     */
    public WindowSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)
                && !(surface instanceof SurfaceHolder)) {
            throw new RuntimeException("unsupported window type: " + surface);
        }
        // Holds only the terminator, so the surface gets default attributes.
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
        // A failure throws with the EGL error in hex, so callers never get a WindowSurface without
        // an EGL surface.
        if (eglSurface == null || EGL14.EGL_NO_SURFACE.equals(eglSurface)) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x"
                    + Integer.toHexString(EGL14.eglGetError()));
        }
        return new WindowSurface(eglSurface);
    }

    /**
     * Frees the context. The display is left initialised, because the view's own GL thread uses
     * the same default display. Safe to call more than once.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is detached from this thread before it is destroyed, so no thread keeps
            // it current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            // Frees this thread's EGL state.
            EGL14.eglReleaseThread();
        }
        // Reset whether or not EGL was set up, so later calls and surfaces see the core as
        // released.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    /**
     * One window surface of this core. Release it before the core.
     */
    public class WindowSurface {

        /**
         * Set to EGL_NO_SURFACE by release, after which makeCurrent and swap fail.
         */
        private EGLSurface eglSurface;

        private WindowSurface(EGLSurface eglSurface) {
            this.eglSurface = eglSurface;
        }

        /**
         * Makes this surface and the core's context current on the calling thread.
         */
        public void makeCurrent() {
            // Reads the outer core's display and context, so this throws once the core has been
            // released.
            if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                throw new RuntimeException("eglMakeCurrent failed: 0x"
                        + Integer.toHexString(EGL14.eglGetError()));
            }
        }

        /**
         * Posts what was drawn; false when the surface is gone (for example the window closed).
         */
        public boolean swap() {
            // The boolean is the only failure signal here; the EGL error code is left for
            // eglGetError.
            return EGL14.eglSwapBuffers(display, eglSurface);
        }

        /**
         * Destroys the EGL surface. Safe to call more than once.
         */
        public void release() {
            // If the core was released first, display is EGL_NO_DISPLAY and the EGL surface is
            // never destroyed, which is why surfaces go first.
            if (eglSurface != EGL14.EGL_NO_SURFACE && display != EGL14.EGL_NO_DISPLAY) {
                // The context stays current, so GL objects can still be deleted afterwards; EGL
                // frees a current surface once it is no longer current.
                EGL14.eglDestroySurface(display, eglSurface);
            }
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
