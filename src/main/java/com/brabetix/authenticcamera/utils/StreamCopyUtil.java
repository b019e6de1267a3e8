/*
 * Copies an input stream into a file in 8 KB chunks, either overwriting the file or appending to
 * it.
 */
package com.brabetix.authenticcamera.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopyUtil {

    /**
     * Copies the stream into the file and closes it; true on success.
     */
    public static boolean writeFromStream(File file, InputStream in, boolean append) {
        // Declaring in as a resource closes the caller's stream along with the file, whether the
        // copy succeeds or throws; append false truncates the file first.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                // read may fill less than the buffer, so only len bytes are written.
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
