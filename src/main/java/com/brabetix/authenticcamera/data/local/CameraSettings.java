package com.brabetix.authenticcamera.data.local;

/**
 * Camera settings holder; nothing reads or writes it yet.
 */
public class CameraSettings {
}
