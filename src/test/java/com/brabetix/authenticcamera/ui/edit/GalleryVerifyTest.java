/*
 * Tests run from the camera screen's gallery to the verify screen, EditActivity, which checks a
 * picture against originals held by a StubServer. The server is started before and stopped after
 * every test. Pictures are built in memory, sometimes marked with a red square or with a QR code
 * drawn near the bottom-right corner, then written as JPEG and opened by intent with mediapath and
 * ratio extras. A verify reads a code from a corner of the picture, fetches the matching original
 * from the server and switches the screen's visibilities, which assertShown checks as one
 * five-value tuple. Failures are checked by toast count and text, and by the progress dialog being
 * closed.
 */
package com.brabetix.authenticcamera.ui.edit;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brabetix.authenticcamera.Launcher.idle;
import static com.brabetix.authenticcamera.Launcher.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.authenticcamera.Launcher;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.utils.BitmapUtils;
import com.brabetix.authenticcamera.utils.OssUtils;
import com.github.yoojia.qrcode.QRCodeDecoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

/** Gallery pick, the verify screen, verify by QR code against the stand-in server, close. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVerifyTest {
    /**
     * The exact toast text the verify screen shows when no original can be found. It is compared
     * as a whole string.
     */
    private static final String FAILED = "寻找原图失败，无法验证";
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Every test gets a fresh server, so objects uploaded in one test are gone in the next.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void galleryListsImagesNewestFirstAndOpensThePickedOneWithItsSizeLevel() throws Exception {
        Activity camera = Launcher.launch().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File broken = new File(dir, "broken.jpg");
        // The jpeg() calls create the DCIM folder, which the later raw write of broken.jpg depends
        // on. broken.jpg is not an image at all.
        String[] paths = {broken.getPath(), jpeg(new File(dir, "a.jpg"), picture(1080, 1523, Color.RED)),
                jpeg(new File(dir, "b.jpg"), picture(100, 140, Color.RED)),
                jpeg(new File(dir, "c.jpg"), picture(100, 111, Color.RED)),
                jpeg(new File(dir, "d.jpg"), picture(100, 110, Color.RED))};
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        // Expected ratio extras per path. The undecodable file gets 0. Height over width is 1.41
        // for a.jpg and 1.40 for b.jpg, which get 3 and 2, and 1.11 for c.jpg and 1.10 for d.jpg,
        // which get 2 and 1, so each pair sits just either side of a boundary.
        int[] levels = {0, 3, 2, 2, 1};
        shadowOf(camera).clearNextStartedActivities(); // the permission request
        for (int i = 0; i < paths.length; i++) {
            // Each later path is one minute older, so a newest-first listing must equal the order
            // of paths.
            new File(paths[i]).setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        // Runs one pass more than there are pictures. Passes 0 to 4 click picture i; the last pass
        // cancels the dialog instead.
        for (int i = 0; i <= paths.length; i++) {
            GridView grid = openGallery(camera);
            for (int j = 0; j < paths.length; j++) {
                assertEquals(paths[j], grid.getAdapter().getItem(j));
            }
            // Thumbnails come through PickerImageLoader, sampled down to the cell.
            assertNull(thumbnail(grid, 0));
            // The broken file's cell holds a null bitmap. The 1080-wide picture is expected at
            // 540, while the 100-wide one stays at 100.
            assertEquals(540, thumbnail(grid, 1).getWidth());
            assertEquals(100, thumbnail(grid, 4).getWidth());
            if (i == paths.length) {
                // Cancelling the gallery must open nothing.
                ShadowDialog.getLatestDialog().cancel();
                idle();
                assertNull(shadowOf(camera).getNextStartedActivity());
                return;
            }
            // getChildAt(i) matches position i only while the grid is scrolled to its first item.
            grid.performItemClick(grid.getChildAt(i), i, i);
            idle();
            Intent edit = shadowOf(camera).getNextStartedActivity();
            assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(paths[i], edit.getStringExtra("mediapath"));
            assertEquals(levels[i], edit.getIntExtra("ratio", -1));
        }
    }

    @Test
    public void verifyScreenShowsThePictureTurnedByExifAndSizedByRatio() throws Exception {
        // A 300 × 200 landscape picture with a 40-pixel red square in its top-left corner. EXIF
        // orientation 6 must show it as 200 × 300.
        Bitmap marked = picture(300, 200, Color.BLUE);
        marked.setPixels(red(40 * 40), 0, 40, 0, 0, 40, 40);
        String path = jpeg(new File(app.getCacheDir(), "turned.jpg"), marked);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Each row holds the ratio, the expected image height, and the visibility of the white
        // title and the white bottom. The heights are 1080 times 1, 4/3 and 16/9.
        int[][] byRatio = {{1, 1080, VISIBLE, VISIBLE}, {2, 1440, GONE, VISIBLE}, {3, 1920, GONE, GONE}};
        for (int[] r : byRatio) {
            EditActivity edit = edit(path, r[0]);
            Bitmap shown = ((BitmapDrawable) edit.edit_image.getDrawable()).getBitmap();
            assertEquals(200, shown.getWidth());
            assertEquals(300, shown.getHeight());
            // Turned a quarter clockwise: the top-left mark is now top-right.
            assertTrue(Color.red(shown.getPixel(180, 20)) > 200 && Color.blue(shown.getPixel(180, 20)) < 60);
            // The picked view and the original view are both sized by the ratio.
            assertEquals(r[1], edit.edit_image.getLayoutParams().height);
            assertEquals(r[1], edit.edit_image_net.getLayoutParams().height);
            assertEquals(r[2], edit.edit_title_white.getVisibility());
            assertEquals(r[3], edit.edit_white_bottom.getVisibility());
            // Merely opening the screen never shows the compare panel.
            assertEquals(GONE, edit.edit_compare_rl.getVisibility());
        }
    }

    @Test
    public void verifyScreenTurnsThePictureHalfAndThreeQuartersByExif() throws Exception {
        // Orientation 3 takes the top-left mark to the bottom-right, 8 to the bottom-left.
        int[][] cases = {{3, 300, 200, 280, 180}, {8, 200, 300, 20, 280}};
        // Each case holds the orientation, the expected width and height, and a point inside the
        // turned mark. For orientation 3, the image stays 300 × 200 and the mark covers x 260 to
        // 299 and y 160 to 199.
        for (int[] c : cases) {
            Bitmap marked = picture(300, 200, Color.BLUE);
            marked.setPixels(red(40 * 40), 0, 40, 0, 0, 40, 40);
            String path = jpeg(new File(app.getCacheDir(), "turned" + c[0] + ".jpg"), marked);
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            Bitmap shown = ((BitmapDrawable) edit(path, 2).edit_image.getDrawable()).getBitmap();
            assertEquals(c[1], shown.getWidth());
            assertEquals(c[2], shown.getHeight());
            assertTrue(Color.red(shown.getPixel(c[3], c[4])) > 200 && Color.blue(shown.getPixel(c[3], c[4])) < 60);
        }
    }

    @Test
    public void photoSavedByTheWatermarkScreenVerifiesAndShowsItsOriginal() throws Exception {
        Activity camera = Launcher.launch().get();
        // A 4:3 shot, 1080 × 1440, with a 300-pixel red square at (400, 500).
        Bitmap shot = picture(1080, 1440, Color.rgb(30, 90, 160));
        shot.setPixels(red(300 * 300), 0, 300, 400, 500, 300, 300);
        Intent input = new Intent(app, InputWaterActivity.class)
                .putExtra("mediapath", jpeg(new File(app.getCacheDir(), "shot.jpg"), shot))
                .putExtra("ratio", 2).putExtra("modelres", R.drawable.icon_model1_4_3);
        InputWaterActivity water = Robolectric.buildActivity(InputWaterActivity.class, input).setup().get();
        // Moves the main looper clock 150 ms ahead, so that work the watermark screen posts with a
        // delay has run before save is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        water.input_save_black.performClick();
        idle();
        // Save asks for confirmation in a dialog. Confirming starts the upload, and the wait_rl
        // overlay going away marks its end.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_confirm).performClick();
        waitFor(() -> water.wait_rl.getVisibility() == GONE);
        // The uploaded original is read back from bucket authentic-camera, under realCamera/
        // followed by the screen's fileName.
        byte[] original = server.object("authentic-camera", "realCamera/" + water.fileName + ".jpg");

        GridView grid = openGallery(camera);
        int pos = 0;
        while (!((String) grid.getAdapter().getItem(pos)).contains("/pureCam/")) pos++;
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        idle();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        // Verify shows the gallery_pick_photo placeholder in the original view and switches to the
        // result state at once; the download arrives later.
        edit.edit_save_black.performClick();
        assertEquals(R.mipmap.gallery_pick_photo, shadowOf(edit.edit_image_net.getDrawable()).getCreatedFromResId());
        assertShown(edit, VISIBLE, GONE, VISIBLE, INVISIBLE, VISIBLE);
        // The download counts as done once the original view holds a 1080-wide bitmap.
        waitFor(() -> edit.edit_image_net.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) edit.edit_image_net.getDrawable()).getBitmap().getWidth() == 1080);
        Bitmap net = ((BitmapDrawable) edit.edit_image_net.getDrawable()).getBitmap();
        // The fetched original must match the uploaded bytes pixel for pixel and carry no code in
        // its corner.
        assertTrue(net.sameAs(BitmapFactory.decodeByteArray(original, 0, original.length)));
        assertNull(new QRCodeDecoder.Builder().build().decode(BitmapUtils.cropCorner250(net)));

        // The first tap shows the picked picture and hides the badge while edit_net turns red. The
        // second tap restores the original and moves the red to edit_now.
        edit.edit_radio.performClick();
        assertShown(edit, VISIBLE, GONE, GONE, VISIBLE, INVISIBLE);
        assertEquals(app.getColor(R.color.red), edit.edit_net.getCurrentTextColor());
        assertEquals(app.getColor(R.color.title_black), edit.edit_now.getCurrentTextColor());
        edit.edit_radio.performClick();
        assertShown(edit, VISIBLE, GONE, VISIBLE, INVISIBLE, VISIBLE);
        assertEquals(app.getColor(R.color.red), edit.edit_now.getCurrentTextColor());
        assertEquals(app.getColor(R.color.title_black), edit.edit_net.getCurrentTextColor());
    }

    @Test
    public void codeIsReadFromTheSmallerCornersWhenTheLargeOneHoldsNone() throws Exception {
        // Only the 110 crop holds the first code whole; only the 190 crop sees the second with its edges.
        Object[][] cases = {{Color.WHITE, 120, 110, "id110"}, {Color.BLACK, 215, 190, "id190"}};
        // Each case holds the background, the inset, the code size and the id. On a 1080 × 1440
        // picture, code one covers x 960 to 1069 on white and code two covers x 865 to 1054 on
        // black.
        for (Object[] c : cases) {
            String path = jpeg(new File(app.getCacheDir(), c[3] + ".jpg"),
                    withCode(picture(1080, 1440, (Integer) c[0]), "a=b=" + c[3], (Integer) c[1], (Integer) c[2]));
            // The same picture is uploaded under realCamera/ followed by the id, so the id in the
            // code has an original on the server. 0 is the result the test expects from the
            // upload.
            assertEquals(0, OssUtils.uploadImage(OssUtils.getClient(app), path, "realCamera/" + c[3] + ".jpg", null));
            EditActivity edit = edit(path, 2);
            edit.edit_save_black.performClick();
            assertShown(edit, VISIBLE, GONE, VISIBLE, INVISIBLE, VISIBLE);
        }
    }

    @Test
    public void verifyFailsWithAToastWithoutACodeOrAnOriginalOnTheServer() throws Exception {
        String plain = jpeg(new File(app.getCacheDir(), "plain.jpg"), picture(1080, 1440, Color.GRAY));
        // A 250-pixel code 270 pixels in from the corner, whose id has no upload.
        String unknown = jpeg(new File(app.getCacheDir(), "unknown.jpg"),
                withCode(picture(1080, 1440, Color.WHITE), "a=b=nobody", 270, 250));
        String held = jpeg(new File(app.getCacheDir(), "held.jpg"),
                withCode(picture(1080, 1440, Color.WHITE), "a=b=held", 270, 250));
        // This one has an original uploaded, but the server is stopped before its verify.
        OssUtils.uploadImage(OssUtils.getClient(app), held, "realCamera/held.jpg", null);
        for (String path : new String[] {plain, unknown, held}) {
            if (path.equals(held)) server.stop(); // the server is down
            EditActivity edit = edit(path, 2);
            // Counting toasts before the tap proves that each case adds exactly one.
            int toasts = ShadowToast.shownToastCount();
            edit.edit_save_black.performClick();
            idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(FAILED, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
            // A failed verify leaves the screen as it was opened: the verify button stays, and no
            // badge or original appears.
            assertShown(edit, GONE, VISIBLE, GONE, VISIBLE, INVISIBLE);
            // The progress dialog must be closed on every failure path.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void verifyOfAnUndecodablePictureClosesItsProgress() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        EditActivity edit = edit(broken.getPath(), 2);
        edit.edit_save_black.performClick();
        idle();
        // An image that cannot be decoded must also end with the progress dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeFinishes() throws Exception {
        EditActivity edit = edit(jpeg(new File(app.getCacheDir(), "p.jpg"), picture(400, 400, Color.GRAY)), 1);
        edit.edit_close_black.performClick();
        assertTrue(edit.isFinishing());
    }

    /** Visibility of the compare panel, verify button, original badge, picked and original images. */
    private static void assertShown(EditActivity e, int... v) {
        assertArrayEquals(v, new int[] {e.edit_compare_rl.getVisibility(), e.edit_save_black.getVisibility(),
                e.icon_yuantu.getVisibility(), e.edit_image.getVisibility(), e.edit_image_net.getVisibility()});
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready when
     * this returns.
     */
    private EditActivity edit(String path, int ratio) {
        Intent intent = new Intent(app, EditActivity.class).putExtra("mediapath", path).putExtra("ratio", ratio);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Taps the camera screen's thumbnail frame. The gallery dialog's content root holds the
     * GridView as its first child.
     */
    private static GridView openGallery(Activity camera) {
        camera.findViewById(R.id.llPic).performClick();
        idle();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        return (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap thumbnail(GridView grid, int position) {
        // The cast assumes every cell is an ImageView holding a BitmapDrawable, even for the
        // broken file, whose bitmap is null.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Used with setPixels and a stride equal to the square's side, so n must be that side squared.
     */
    private static int[] red(int n) {
        int[] px = new int[n];
        java.util.Arrays.fill(px, Color.RED);
        return px;
    }

    /** Draws a QR code of text, no quiet zone, size px square, inset px in from the bottom-right. */
    private static Bitmap withCode(Bitmap b, String text, int inset, int size) throws Exception {
        // MARGIN 0 drops ZXing's quiet zone, so the code's outer modules touch the background.
        // inset must be at least size and no more than the picture's width or height, or setPixel
        // is asked for a point outside the bitmap.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                b.setPixel(b.getWidth() - inset + x, b.getHeight() - inset + y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    private static String jpeg(File file, Bitmap b) throws IOException {
        // Parent folders are created first. Quality 100 limits JPEG loss on the marks and codes
        // the tests read back.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

}
