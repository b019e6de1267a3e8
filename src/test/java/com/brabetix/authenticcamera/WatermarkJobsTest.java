/*
 * Robolectric tests of InputWaterActivity, the watermark screen. A screen is opened either through
 * the camera, where an EventBus capture event makes the launched camera start it, or directly from
 * an intent carrying a photo path, a ratio and a template resource. compose then advances the
 * looper 200 ms so composition finishes. Tests read the composed picture from the ImageView, its
 * id from the QR code in its corner, the files in the external cache dir, the objects uploaded to
 * the StubServer bucket, and the toasts. Saving waits in real time, because uploads run on
 * background threads.
 */
package com.brabetix.authenticcamera;

import static org.junit.Assert.*;
import static com.brabetix.authenticcamera.Launcher.idle;
import static com.brabetix.authenticcamera.Launcher.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.authenticcamera.bean.event.MessageEvent;
import com.brabetix.authenticcamera.ui.edit.InputWaterActivity;
import com.brabetix.authenticcamera.utils.BitmapUtils;
import com.brabetix.authenticcamera.utils.FileTimeUtils;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.wxapi.WXEntryActivity;
import com.github.yoojia.qrcode.QRCodeDecoder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

/** The watermark screen's jobs (compose, save and upload, share, close) and WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkJobsTest {
    /**
     * The bucket the app uploads to; objects land under realCamera/, named by the picture id.
     */
    private static final String BUCKET = "authentic-camera";
    /**
     * Prefix of the QR code text; id strips it to get the picture id.
     */
    private static final String SHARE_PAGE = "http://203.0.113.11:9080/server/h5page/imgShare/index.html?imgId=";
    /**
     * One solid colour fills every test photo, so any pixel outside the template shows it.
     */
    private static final int PHOTO = Color.rgb(30, 90, 160);

    /**
     * Started only by tests that upload; it is null in the others, which is why stopServer checks
     * it.
     */
    private StubServer server;

    private void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void composeJob_photoFromCameraGetsTemplateAndQrCodeOfItsNewId() throws Exception {
        InputWaterActivity screen = fromCamera().get();
        // A 1080x1920 camera photo gets the 16 layout, with the square layout and its extras
        // hidden.
        assertEquals(View.VISIBLE, view(screen, R.id.input_rl_16).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.input_rl_1_1).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.input_title_white).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.input_white_2).getVisibility());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("嵌入水印中，请稍后……", shadowOf(progress).getMessage().toString());
        // Composing has finished by now, so the progress dialog is closed.
        assertFalse(progress.isShowing());

        Bitmap shown = shown(screen);
        assertEquals(1920, shown.getHeight());
        // (540, 900) lies near the middle of the photo, away from the template, so it still shows
        // PHOTO.
        assertClose(PHOTO, shown.getPixel(540, 900));
        // The pixel at the QR area matches the template's own colour there, as read from the
        // drawable by corner.
        assertClose(corner(R.drawable.icon_model1_16_9), shown.getPixel(813, 1653));
        // 36 hex digits and dashes, the length of a UUID in text form.
        assertTrue(id(shown).matches("[0-9a-f-]{36}"));
        Bitmap cached = BitmapFactory.decodeFile(cacheFile("l.jpg").getPath());
        // The cached l.jpg is the same composition and carries the same id.
        assertEquals(id(shown), id(cached));
        assertEquals(1920, cached.getHeight());
    }

    @Test
    public void composeFollowsRatio_1And2_withTheirOwnIds() throws Exception {
        // Holds the id from each run; every compose creates a new id.
        String[] ids = new String[2];
        for (int ratio = 1; ratio <= 2; ratio++) {
            // Ratio 1 gets the 1:1 template and ratio 2 the 4:3 one; both use the square layout.
            InputWaterActivity screen = open(ratio, ratio == 1 ? R.drawable.icon_model1_1_1 : R.drawable.icon_model1_4_3).get();
            assertEquals(View.GONE, view(screen, R.id.input_rl_16).getVisibility());
            assertEquals(View.VISIBLE, view(screen, R.id.input_rl_1_1).getVisibility());
            // The title and the second white block show only for ratio 1.
            int extras = ratio == 1 ? View.VISIBLE : View.GONE;
            assertEquals(extras, view(screen, R.id.input_title_white).getVisibility());
            assertEquals(extras, view(screen, R.id.input_white_2).getVisibility());
            Bitmap shown = shown(screen);
            // Heights follow open's mapping: 1080 for ratio 1 and 1440 for ratio 2.
            assertEquals(ratio == 1 ? 1080 : 1440, shown.getHeight());
            ids[ratio - 1] = id(shown);
        }
        assertNotEquals(ids[0], ids[1]);
    }

    @Test
    public void saveJob_savesToGalleryAndUploadsBothPictures() throws Exception {
        startServer();
        InputWaterActivity screen = fromCamera().get();
        String id = id(shown(screen));
        String gallery = save(screen, R.id.input_save);
        // After success, the wait overlay is gone and Save has been swapped for Share.
        assertEquals(View.GONE, view(screen, R.id.wait_rl).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.input_save).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.input_share).getVisibility());

        byte[] composedBytes = Files.readAllBytes(cacheFile("l.jpg").toPath());
        // The gallery copy goes into pureCam on external storage and is byte-identical to the
        // cached composition.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pureCam"), new File(gallery).getParentFile());
        assertArrayEquals(composedBytes, Files.readAllBytes(new File(gallery).toPath()));
        // The first broadcast asks the media scanner to add the new gallery file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(gallery)), scan.getData());

        String current = "realCamera/" + id + "_current.jpg"; // its own upload, which may end later
        waitFor(() -> server.object(BUCKET, current) != null);
        assertArrayEquals(composedBytes, server.object(BUCKET, current));
        // The plain upload, named by the id alone, is read without waiting.
        byte[] uploaded = server.object(BUCKET, "realCamera/" + id + ".jpg");
        // Its bytes are those of the cached n.jpg, the watermark-only version.
        assertArrayEquals(Files.readAllBytes(cacheFile("n.jpg").toPath()), uploaded);
        Bitmap plain = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(1920, plain.getHeight());
        assertClose(corner(R.drawable.true_net_16), plain.getPixel(813, 1653));
        // The plain picture carries the true_net_16 template and has no QR code in its corner.
        assertNull(new QRCodeDecoder.Builder().build().decode(BitmapUtils.cropCorner250(plain)));
    }

    @Test
    public void saveCancelAndServerDown() throws Exception {
        // No server is started, so the upload below cannot connect.
        InputWaterActivity screen = open(3, R.drawable.icon_model1_16_9).get();
        view(screen, R.id.input_save).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_upload_cancel).performClick();
        idle();
        assertFalse(confirm.isShowing());
        // Cancelling writes nothing to the gallery.
        assertNull(FileTimeUtils.getLastMedia(screen));

        view(screen, R.id.input_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_confirm).performClick();
        waitFor(() -> toasted("上传失败"));
        // After a failed upload, Save is not swapped for Share and the wait overlay is hidden.
        assertEquals(View.GONE, view(screen, R.id.input_share).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.wait_rl).getVisibility());
    }

    @Test
    public void composeWithoutAWritableCacheStillShowsTheResult() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // delete removes only an empty folder; recreating the path as a file makes every cache
        // write fail.
        assertTrue(cache.delete() && cache.createNewFile()); // a file where the folder should be
        InputWaterActivity screen = open(3, R.drawable.icon_model1_16_9).get();
        assertEquals(1920, shown(screen).getHeight());
        // Composition still finishes and closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveSwapsTheBlackButtonsForRatios1And2() throws Exception {
        startServer();
        for (int ratio = 1; ratio <= 2; ratio++) {
            // Template 2 with ratios 1 and 2 uses the black set of buttons.
            InputWaterActivity screen = open(ratio, R.drawable.icon_model2_1_1).get();
            String id = id(shown(screen));
            save(screen, R.id.input_save_black);
            // The height of the plain upload follows the ratio: 1080 or 1440.
            byte[] plain = server.object(BUCKET, "realCamera/" + id + ".jpg");
            assertEquals(ratio == 1 ? 1080 : 1440, BitmapFactory.decodeByteArray(plain, 0, plain.length).getHeight());
            assertEquals(View.GONE, view(screen, R.id.input_save_black).getVisibility());
            assertEquals(View.VISIBLE, view(screen, R.id.input_share_black).getVisibility());
            view(screen, R.id.input_share_black).performClick();
            // The black Share button opens the share menu dialog.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void shareJob_handsGalleryFileAndTextToThePlatform() throws Exception {
        startServer();
        InputWaterActivity screen = fromCamera().get();
        String gallery = save(screen, R.id.input_save);

        // Picks the row whose text is R.string.share_weixin; the menu's rows are plain TextViews,
        // found by their text.
        shareTo(screen, R.string.share_weixin);
        // The app starts a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file is the gallery copy, not a cache file.
        assertEquals(Uri.fromFile(new File(gallery)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#甄视相机#", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(toasted("分享成功"));

        // The gallery copy is gone: the platform cannot get it.
        assertTrue(new File(gallery).delete());
        shareTo(screen, R.string.share_qq);
        // With the file missing, sharing fails, and the toast carries the failure text followed by
        // the file path.
        assertTrue(toasted("分享失败" + gallery));
    }

    @Test
    public void closeJob_afterSaveDeletesTheCacheFiles() throws Exception {
        startServer();
        ActivityController<InputWaterActivity> controller = fromCamera();
        // Saves first, so both cache files exist before closing.
        String gallery = save(controller.get(), R.id.input_save);
        File composed = cacheFile("l.jpg");
        File watermarkOnly = cacheFile("n.jpg");
        view(controller.get(), R.id.input_close).performClick();
        assertTrue(controller.get().isFinishing());
        // Under Robolectric, finish only marks the activity, so the lifecycle is run down to
        // destroy before the checks.
        controller.pause().stop().destroy();
        assertFalse(composed.exists());
        assertFalse(watermarkOnly.exists());
        // The gallery copy stays.
        assertTrue(new File(gallery).exists());
    }

    @Test
    public void closeWithoutSave_keepsComposedFile_andLeavingEarlyDropsComposition() throws Exception {
        ActivityController<InputWaterActivity> controller = open(1, R.drawable.icon_model1_1_1);
        view(controller.get(), R.id.input_close_black).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Without a save, closing keeps the composed l.jpg.
        assertTrue(cacheFile("l.jpg").exists());

        // Reuses the intent to open the same photo again.
        Intent intent = controller.getIntent();
        // Clears the recorded dialogs, so getLatestDialog sees only dialogs created from here on.
        ShadowDialog.reset();
        ActivityController<InputWaterActivity> early = Robolectric.buildActivity(InputWaterActivity.class, intent).setup();
        // Closed and destroyed before any looper time passes, ahead of compose's 200 ms idle.
        view(early.get(), R.id.input_close_black).performClick();
        early.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // No dialog appears even after 200 ms, so the posted composition step did not run after
        // destroy.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wxEntryStartsAndFinishes() {
        // WXEntryActivity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /** A photo taken by the camera screen: CameraGLView2's capture event, then the started screen. */
    private static ActivityController<InputWaterActivity> fromCamera() throws Exception {
        Activity camera = Launcher.launch().get();
        // The event carries a 1080x1920 photo; the launched camera reacts by starting the
        // watermark screen.
        EventBus.getDefault().post(new MessageEvent(true, photo(1080, 1920)));
        idle();
        // idle above let the camera handle the event and start the screen.
        return compose(shadowOf(camera).getNextStartedActivity());
    }

    private static ActivityController<InputWaterActivity> open(int ratio, int model) throws Exception {
        // The width is always 1080, and the height comes from the ratio: 1 gives 1080 (1:1), 2
        // gives 1440 (4:3), any other value gives 1920 (16:9).
        int height = ratio == 1 ? 1080 : ratio == 2 ? 1440 : 1920;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputWaterActivity.class)
                .putExtra("mediapath", photo(1080, height)).putExtra("ratio", ratio).putExtra("modelres", model);
        return compose(intent);
    }

    private static ActivityController<InputWaterActivity> compose(Intent intent) {
        ActivityController<InputWaterActivity> controller = Robolectric.buildActivity(InputWaterActivity.class, intent).setup();
        // Advances the main looper's clock by 200 ms, so posted and delayed composition steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    private static String photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // Named by height, so photos of one height overwrite each other. JPEG at quality 95 is
        // lossy, which is why assertClose allows a tolerance.
        File file = new File(FileUtil.getBaseDir(), "QX_" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** Save, confirm, and wait for the upload-success toast; returns the gallery file. */
    private static String save(Activity screen, int button) throws Exception {
        ShadowToast.reset();
        view(screen, button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_confirm).performClick();
        // The wait overlay shows as soon as the confirm button is clicked.
        assertEquals(View.VISIBLE, view(screen, R.id.wait_rl).getVisibility());
        waitFor(() -> toasted(screen.getString(R.string.upload_success)));
        // The newest media entry is the gallery copy that save just wrote; second is its path.
        return FileTimeUtils.getLastMedia(screen).second;
    }

    private static void shareTo(Activity screen, int platform) {
        ShadowToast.reset();
        view(screen, R.id.input_share).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Clicking a row should dismiss the menu and hand that platform to the screen.
        row(menu.getWindow().getDecorView(), screen.getString(platform)).performClick();
        idle();
        assertFalse(menu.isShowing());
    }

    private static View row(View root, String text) {
        // Depth-first search, checking a parent before its children: returns the first TextView
        // whose text equals the string, or null when none matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The id in the share-page address of the QR code where the verify screen reads it. */
    private static String id(Bitmap picture) {
        // cropCorner250 crops the corner where the code sits; if the assert fails, its message
        // shows the decoded text.
        String text = new QRCodeDecoder.Builder().build().decode(BitmapUtils.cropCorner250(picture));
        assertTrue(text, text.startsWith(SHARE_PAGE));
        return text.substring(SHARE_PAGE.length());
    }

    /** The colour of an overlay's shape, under the spot where the QR code lands. */
    private static int corner(int overlay) {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), overlay);
        // Reads the pixel 30 pixels in from the drawable's bottom-right corner.
        return bitmap.getPixel(bitmap.getWidth() - 30, bitmap.getHeight() - 30);
    }

    private static Bitmap shown(Activity screen) {
        return ((BitmapDrawable) ((ImageView) view(screen, R.id.input_image)).getDrawable()).getBitmap();
    }

    private static File cacheFile(String suffix) {
        // Exactly one file may end with the suffix; none or several fail the test.
        File[] files = RuntimeEnvironment.getApplication().getExternalCacheDir().listFiles((d, n) -> n.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    private static View view(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Whether a toast with this text was shown (since the last ShadowToast.reset). */
    private static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View message = toast.getView().findViewById(R.id.message);
            // Toasts with the app's layout keep their text in R.id.message; the others are a bare
            // TextView.
            if (text.contentEquals(((TextView) (message != null ? message : toast.getView())).getText())) {
                return true;
            }
        }
        return false;
    }

    private static void assertClose(int expected, int actual) {
        // Shifts of 0, 8 and 16 pick blue, green and red, so alpha is not compared. Each channel
        // may differ by 12; for example, an expected blue of 160 accepts 148 to 172.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

}
