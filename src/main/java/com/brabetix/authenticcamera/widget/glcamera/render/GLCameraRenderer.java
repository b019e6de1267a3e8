package com.brabetix.authenticcamera.widget.glcamera.render;

/**
 * Renderer type the presenters keep a field of; nothing calls it yet.
 */
public class GLCameraRenderer {
}
