/*
 * Draws a device identifier or arbitrary text onto small white bitmaps, and encodes the device
 * identifier or arbitrary text as QR code bitmaps. Every device-based method reads the identifier
 * through getDeviceId, which yields an empty string unless the phone-state permission is granted.
 * The static debugEnabled flag decides whether createQrCode decodes its own output and shows the
 * result in a toast.
 */
package com.brabetix.authenticcamera.ui.edit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.github.yoojia.qrcode.QRCodeDecoder;
import com.github.yoojia.qrcode.QRCodeEncoder;

class DeviceQrUtils {
    //生成设备ID的Bitmap
    static Bitmap createDeviceBitmap(Context context) {
        // The width is a minimum, so an identifier longer than 15 characters stays long and its
        // tail is never drawn; with no permission this becomes 15 spaces and the bitmap stays
        // plain white.
        String devID = String.format("%-15s", getDeviceId(context));
        // A 32 by 32 pixel tile fits four rows of text size 10, with baselines at 8, 16, 24 and
        // 32.
        Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
// set up a canvas for drawing
        Canvas canvas = new Canvas(bmp);
// set up a paint
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2.0f);
        paint.setTextSize(10);

// draw on canvas
        canvas.drawColor(Color.WHITE);
        // Reads characters 0 to 14; a shorter ID was padded with spaces to 15 characters above.
        canvas.drawText(devID.substring(0, 4), 2f, 8, paint);
        canvas.drawText(devID.substring(4, 8), 2f, 16, paint);
        canvas.drawText(devID.substring(8, 12), 2f, 24, paint);
        canvas.drawText(devID.substring(12, 15), 2f, 32, paint);
        return bmp;
    }

    /**
     * Draws one line at baseline 10 on a 120 by 120 white tile; drawText does not wrap, so text
     * wider than the tile is clipped at the right edge.
     */
    static Bitmap createTextBitmap(Context context, String text) {
        Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
// set up a canvas for drawing
        Canvas canvas = new Canvas(bmp);
// set up a paint
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4.0f);
        paint.setTextSize(10);

// draw on canvas
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 2f, 10, paint);
        return bmp;
    }

    //生成设备ID二维码
    static Bitmap createDeviceQrCode(Context context) {
        // The identifier is not padded here, so without the permission the encoder receives an
        // empty string.
        String devID = getDeviceId(context);
        Bitmap qrCode = new QRCodeEncoder.Builder()
                .width(1)
                .height(1)
                .backgroundColor(Color.TRANSPARENT)
                .marginColor(Color.TRANSPARENT)
                .build()
                .encode(devID);
        return qrCode;
    }

    static Bitmap createQrCode(Context context,String txt) {

        // The transparent background and margin let whatever the caller composes underneath show
        // between the modules.
        Bitmap qrCode = new QRCodeEncoder.Builder()
                .width(250)
                .height(250)
                .backgroundColor(Color.TRANSPARENT)
                .marginColor(Color.TRANSPARENT)
                .build()
                .encode(txt);
        // The bitmap that was just encoded is decoded again, so the toast shows what a scanner
        // would read back.
        if (debugEnabled) {
            // 提示内容
            Toast.makeText(context, new QRCodeDecoder.Builder()
                    .build()
                    .decode(qrCode), Toast.LENGTH_LONG).show();
        }
        return qrCode;
    }



    /**
     * The telephony identifier is appended to an empty string only when permission is granted and
     * the value is non-null, so the result is never null.
     */
    private static String getDeviceId(Context context) {
        String deviceId = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() != null) {
                deviceId += ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * Read only by createQrCode; the boxed false unboxes normally in the if test.
     */
    private static Boolean debugEnabled = false;


}
