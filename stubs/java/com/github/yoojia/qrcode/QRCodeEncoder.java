// Stand-in for yoojia's QRCode library (com.github.yoojia.qrcode): renders text as a QR code bitmap with ZXing core.
package com.github.yoojia.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {

    private final int width;
    private final int height;
    private final int backgroundColor;
    private final int marginColor;

    private QRCodeEncoder(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.backgroundColor = builder.backgroundColor;
        this.marginColor = builder.marginColor;
    }

    /**
     * Returns an ARGB_8888 bitmap of width x height: black modules on backgroundColor, the quiet
     * zone around the code in marginColor. When the code does not fit in the requested size the
     * bitmap is as large as the smallest code (ZXing never shrinks modules below one pixel).
     * Returns null when the content cannot be encoded (empty, or too long for a QR code).
     */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The three finder patterns sit in the corners of the symbol, so the rectangle enclosing
        // the dark modules is the whole symbol; everything outside it is the quiet zone.
        int[] symbol = matrix.getEnclosingRectangle();
        int left = symbol == null ? 0 : symbol[0];
        int top = symbol == null ? 0 : symbol[1];
        int right = symbol == null ? w : symbol[0] + symbol[2];
        int bottom = symbol == null ? h : symbol[1] + symbol[3];
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                int color;
                if (x < left || x >= right || y < top || y >= bottom) {
                    color = marginColor;
                } else if (matrix.get(x, y)) {
                    color = Color.BLACK;
                } else {
                    color = backgroundColor;
                }
                pixels[offset + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static class Builder {
        private int width = 256;
        private int height = 256;
        private int backgroundColor = Color.WHITE;
        private int marginColor = Color.WHITE;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** Colour of the quiet zone around the code. */
        public Builder marginColor(int marginColor) {
            this.marginColor = marginColor;
            return this;
        }

        public QRCodeEncoder build() {
            return new QRCodeEncoder(this);
        }
    }
}
