/*
 * Static helpers for decoding, scaling, cropping and compositing camera bitmaps, plus a background
 * task that writes a raw pixel buffer to a JPEG file. decodeSampledBitmap reads the image bounds
 * in a first pass and passes them to calculateInSampleSize, which picks a power-of-two subsample
 * before the real decode. The ratio codes are shared by cropToRatio and the two watermark
 * composers: 2 means 4:3, 3 means 16:9 in the composers and an uncropped frame in cropToRatio, and
 * any other value means square. scaleBitmap is the only public helper that recycles its argument;
 * the others leave the input bitmap alive.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.base.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Save Bitmap to a file.
     */
    private static void saveBitmapToFile(IntBuffer buf, String filePath, int width, int height) {
        Bitmap bmp;
        int[] pixelArray = new int[width * height];
        BufferedOutputStream bos = null;
        Log.d(TAG, "Creating " + filePath);
        try {
            // buf.array() needs an array-backed buffer holding at least width*height pixels in row
            // order; a direct buffer makes array() throw UnsupportedOperationException.
            int[] pixelBuffArray = buf.array();

            // Convert upside down mirror-reversed image to right-side up normal
            // image.

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // Source row i lands in row height-1-i with its columns unchanged, so the
                    // image is flipped top to bottom: with height 3, row 0 becomes row 2, row 2
                    // becomes row 0 and row 1 stays put.
                    pixelArray[(height - i - 1) * width + j] = pixelBuffArray[i
                            * width + j];
                }
            }

            // If opening the stream fails, bos stays null, the finally block skips the close and
            // the IOException is only printed.
            bos = new BufferedOutputStream(new FileOutputStream(filePath));

            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
            // JPEG at quality 90; the JPEG format does not store the alpha channel of the
            // ARGB_8888 bitmap.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            // The bitmap is local and never returned, so it is recycled as soon as it has been
            // written.
            bmp.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs saveBitmapToFile on a worker thread, timing the run between onPreExecute and
     * onPostExecute and then showing the file path in a toast; doInBackground returns true in
     * every case.
     */
    private static class SaveBitmapTask extends AsyncTask<Void, Void, Boolean> {
        IntBuffer buffer;
        String filePath;
        int width;
        int height;
        Context context;
        long startTime;

        public SaveBitmapTask(IntBuffer buf, int w, int h, Context ctx) {
            buffer = buf;
            width = w;
            height = h;
            context = ctx;
            // The file name is built in the constructor, so its timestamp is when the task was
            // created, not when it runs: a 1080x1920 buffer gives
            // ScreenShot_1080_1920_<timestamp>.jpg in the Screenshots folder of external storage.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            File sd = Environment.getExternalStorageDirectory();
            File picFolder = new File(sd, "/Screenshots/");
            // mkdir creates only the last folder level and its result is ignored; if the folder is
            // still missing, opening the stream later throws and the IOException is printed in
            // saveBitmapToFile.
            if (!picFolder.exists()) {
                picFolder.mkdir();
            }
            String currentDateAndTime = sDateFormat.format(new Date());
            String fileName = "/ScreenShot" + "_" + w + "_" + h + "_" + currentDateAndTime
                    + ".jpg";
            String path = picFolder.getAbsolutePath();
            filePath = path + fileName;

        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the measured time
            // covers the background write.
            startTime = System.nanoTime();
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            saveBitmapToFile(buffer, filePath, width, height);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            long endTime = System.nanoTime();
            // Nanoseconds divided by 1,000,000 give whole milliseconds, with the remainder
            // truncated.
            Log.d(TAG, "saveBitmap time: " + ((endTime - startTime) / 1000000)
                    + " ms");
            // onPostExecute runs on the UI thread, which is what allows the toast to be shown
            // here.
            Toast.makeText(context, "ScreenShot is saved to " + filePath,
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }

    /**
     * 计算SampleSize
     *
     * @param options   BitmapFactory.Options
     * @param reqWidth  要求的宽
     * @param reqHeight 要求的高
     * @return 返回sampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The image is subsampled only when it is larger than the request in at least one
        // dimension; otherwise 1 is returned.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling stops once a further doubling would bring either side to the request or
            // below: for 4000x3000 against 1000x750 the halves are 2000 and 1500; at 1, 1500 > 750
            // and 2000 > 1000, so the size becomes 2; at 2, 750 is not above 750, so 2 is
            // returned.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    //缩放图片
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Create a matrix for the manipulation

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Matrix m = new Matrix();
        // The X and Y factors are independent, so the image is stretched to exactly the target
        // size and its aspect ratio is not kept: 1000x500 scaled to 500x500 gives factors 0.5 and
        // 1.0.
        float scaleX = (float) targetWidth / bmpWidth;
        float scaleY = (float) targetHeight / bmpHeight;
        m.postScale(scaleX, scaleY);
        // Recreate the new Bitmap

        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, m, true);
        // The argument is recycled unless createBitmap handed it back unchanged, so the caller must
        // use only the returned bitmap afterwards.
        if (bmp != bitmap) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * 压缩图片大小
     *
     * @param filePath  路径
     * @param reqWidth  要求的宽
     * @param reqHeight 要求的高
     * @return 返回压缩过的Bitmap
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
        // no pixels; calculateInSampleSize reads those two fields next.
        BitmapFactory.decodeFile(filePath, options);
        //return Bitmap is NULL
        //accroding to options
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        //after calculate sampleSize ,save memory
        options.inJustDecodeBounds = false;
        // The second pass decodes at 1/inSampleSize of each side and returns null if the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    //将一张图片裁剪成选择的尺寸
    public static Bitmap cropToRatio(Bitmap bitmap, int ratioType) {
        Bitmap okBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Type 1 takes a width-by-width square that starts 60 dp below the top; the source must be
        // at least width plus that offset tall, or createBitmap throws IllegalArgumentException.
        if (ratioType == 1) {
            int topBarHeight = DisplayUtil.dpToPx(60f);
            okBitmap = Bitmap.createBitmap(bitmap, 0, topBarHeight, width, width, null, false);
        } else if (ratioType == 3) {
            // Type 3, like any unknown type, returns the same bitmap object, not a copy.
            okBitmap = bitmap;
        } else if (ratioType == 2) {
            // Type 2 keeps the top width x width*4/3 region, so a 1080-wide frame gives 1080x1440,
            // with integer division truncating.
            okBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width * 4 / 3, null, false);
        } else {
            okBitmap = bitmap;
        }
        return okBitmap;
    }

    public static Bitmap cropCorner250(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The 250 px square ends 20 px in from the right and bottom edges (width-270+250 =
        // width-20), so the source must be at least 270 px on each side.
        bitmap = Bitmap.createBitmap(bitmap, width - 270, height - 270, 250, 250);
        return bitmap;
    }

    public static Bitmap cropCorner110(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Same pattern with a 110 px square and a 10 px margin; the source needs at least 120 px
        // on each side.
        bitmap = Bitmap.createBitmap(bitmap, width - 120, height - 120, 110, 110);
        return bitmap;
    }

    public static Bitmap cropCorner190(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 190 px square with a 25 px margin; the source needs at least 215 px on each side.
        bitmap = Bitmap.createBitmap(bitmap, width - 215, height - 215, 190, 190);
        return bitmap;
    }

    //按图片宽度的比例偏移，从右下角附近裁剪出100x100的区域
    public static Bitmap cropCornerScaled(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int baseWidth = 375;
        int size = 100;
        // The margins scale with width relative to 375, but the square stays 100 px: at width 750
        // the right margin is 148 and the bottom margin 334, so x = 502 and y = height - 434.
        bitmap = Bitmap.createBitmap(bitmap, width - (width * 74 / baseWidth) - size, height - (width * 167 / baseWidth) - size, size, size);
        return bitmap;


    }

    //合成demo水印Bitmap
    public static Bitmap composeWatermarkWithLogo(Context context, Bitmap src, Bitmap logo, int ratioType, int resId) {
        Bitmap watermarkBmp = BitmapFactory.decodeResource(context.getResources(), resId);
        int w = watermarkBmp.getWidth();
        int h = watermarkBmp.getHeight();
        float scaleWidth = ScreenUtil.getScreenWidth(App.getInstance());
        float scaleHeight = 0;
        if (ratioType == 3) {
            // Height follows from the width by ratio: on a 1080 px wide screen type 3 gives 1920, type 2
            // gives 1440, others 1080.
            scaleHeight = ScreenUtil.getScreenWidth(App.getInstance()) * 16 / 9;
        } else if (ratioType == 2) {
            scaleHeight = ScreenUtil.getScreenWidth(App.getInstance()) * 4 / 3;
        } else {
            scaleHeight = ScreenUtil.getScreenWidth(App.getInstance());
        }

        // The watermark, the stretched source and the output canvas all share one frame: the
        // screen width by the height derived from the ratio.
        float scaleW = scaleWidth / w;
        float scaleH = scaleHeight / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        watermarkBmp = Bitmap.createBitmap(watermarkBmp, 0, 0, w, h, matrix, true);

        int width = src.getWidth();
        int height = src.getHeight();
        Matrix m = new Matrix();
        // The source is stretched to the frame, not cropped, so its own aspect ratio is not kept.
        m.postScale(scaleWidth / width, scaleHeight / height);
        Bitmap newBmp = Bitmap.createBitmap(src, 0, 0, width, height, m, true);

        int logo_w = logo.getWidth();
        int logo_h = logo.getHeight();
        Matrix matrix1 = new Matrix();
        // The logo is forced to 250x250 px whatever its shape; its size is then read back from the
        // scaled copy, which is the size used for placement.
        matrix1.postScale(250 / (float) logo_w, 250 / (float) logo_h);
        Bitmap logo_Bmp = Bitmap.createBitmap(logo, 0, 0, logo_w, logo_h, matrix1, true);
        logo_w = logo_Bmp.getWidth();
        logo_h = logo_Bmp.getHeight();
        //创建一个空的bitmap
        Bitmap newb = Bitmap.createBitmap(watermarkBmp.getWidth(), watermarkBmp.getHeight(), Bitmap.Config.ARGB_8888);
        //在空白得bitmap上绘制图片效果
        Canvas cv = new Canvas(newb);
        // The white fill shows only where the layers drawn on top are transparent.
        cv.drawColor(context.getResources().getColor(R.color.white));//设置背景颜色

        // Source, watermark and logo are drawn in that order, so each covers the one before; the
        // logo's top-left corner is the frame size minus 270 on each axis, for example (810, 1650)
        // on a 1080x1920 frame.
        float left = 0;
        float top = 0;

        //draw src into
        cv.drawBitmap(newBmp, left, top, null);//在 0，0坐标开始画入src
        //draw watermark into
        cv.drawBitmap(watermarkBmp, 0, 0, null);//在 0，0坐标开始画入水印
        //draw logo into
        cv.drawBitmap(logo_Bmp, scaleWidth - logo_w - 20, scaleHeight - logo_h - 20, null);//在右下角画入logo
        //save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        //restore
        cv.restore();//恢复
        return newb;

    }


    //合成demo水印Bitmap
    public static Bitmap addWatermark(Context context, Bitmap src, int ratioType) {
        Bitmap watermarkBmp;
        // The watermark drawable is chosen by ratio code so that its artwork matches the frame
        // shape; it is then stretched to the same frame as in composeWatermarkWithLogo.
        if (ratioType == 3) {
            watermarkBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.true_net_16);
        }else if(ratioType == 2) {
            watermarkBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.true_net_4);
        }else {
            watermarkBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.true_net_1);
        }
        int w = watermarkBmp.getWidth();
        int h = watermarkBmp.getHeight();
        float scaleWidth = ScreenUtil.getScreenWidth(App.getInstance());
        float scaleHeight = 0;
        if (ratioType == 3) {
            scaleHeight = ScreenUtil.getScreenWidth(App.getInstance()) * 16 / 9;
        } else if (ratioType == 2) {
            scaleHeight = ScreenUtil.getScreenWidth(App.getInstance()) * 4 / 3;
        } else {
            scaleHeight = ScreenUtil.getScreenWidth(App.getInstance());
        }

        float scaleW = scaleWidth / w;
        float scaleH = scaleHeight / h;
        Matrix matrix =new Matrix();
        matrix.postScale(scaleW, scaleH);
        watermarkBmp = Bitmap.createBitmap(watermarkBmp, 0, 0, w, h, matrix, true);

        int width = src.getWidth();
        int height = src.getHeight();
        Matrix m = new Matrix();
        m.postScale(scaleWidth / width, scaleHeight / height);
        Bitmap newBmp = Bitmap.createBitmap(src, 0, 0, width, height, m, true);
        //创建一个空的bitmap
        Bitmap newb = Bitmap.createBitmap(watermarkBmp.getWidth(), watermarkBmp.getHeight(), Bitmap.Config.ARGB_8888);
        //在空白得bitmap上绘制图片效果
        Canvas cv = new Canvas(newb);
        //draw src into
        cv.drawBitmap(newBmp, 0, 0, null);//在 0，0坐标开始画入src
        //draw watermark into
        cv.drawBitmap(watermarkBmp, 0, 0, null);//在 0，0坐标开始画入水印
        //save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        //restore
        cv.restore();//恢复
        // Unlike composeWatermarkWithLogo, no background is filled and no logo is drawn, so
        // transparent areas of both layers stay transparent in the ARGB_8888 result.
        return newb;

    }

}
