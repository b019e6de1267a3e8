// Stand-in for yoojia's QRCode library (com.github.yoojia.qrcode): reads the text of a QR code in a bitmap with ZXing core.
package com.github.yoojia.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeDecoder {

    private QRCodeDecoder() {
    }

    /** Returns the text of the QR code found in the bitmap, or null when there is none. */
    public String decode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Luminance ignores alpha, so see-through pixels are laid over white first; otherwise a
        // code drawn on a transparent background would read as solid black.
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            if (alpha != 0xFF) {
                pixels[i] = Color.rgb(overWhite(Color.red(pixels[i]), alpha),
                        overWhite(Color.green(pixels[i]), alpha),
                        overWhite(Color.blue(pixels[i]), alpha));
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        String text = decode(binaryBitmap, hints);
        if (text == null) {
            // A clean, upright code alone in the image (such as one made by QRCodeEncoder at a
            // small size) can still be read module by module.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            text = decode(binaryBitmap, hints);
        }
        return text;
    }

    private static String decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, Object> hints) {
        try {
            Result result = new QRCodeReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }

    private static int overWhite(int channel, int alpha) {
        return (channel * alpha + 0xFF * (0xFF - alpha)) / 0xFF;
    }

    public static class Builder {
        public QRCodeDecoder build() {
            return new QRCodeDecoder();
        }
    }
}
