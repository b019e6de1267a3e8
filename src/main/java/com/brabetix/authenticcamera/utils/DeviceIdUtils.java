/*
 * Makes random UUID strings: every call gives a new value in the 36-character hyphenated form.
 */
package com.brabetix.authenticcamera.utils;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * A new unique id for each photo: it names the uploaded objects and is the imgId in its QR code.
     */
    public static String getDeviceId() {
        return UUID.randomUUID().toString();
    }
}
