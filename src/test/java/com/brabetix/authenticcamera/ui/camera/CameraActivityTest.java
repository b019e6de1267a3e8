/*
 * Drives the camera screen under Robolectric. Each test starts it through Launcher, taps its views
 * and popups, and checks the drawables, colours and layout heights that result, plus the modes
 * read back from the CameraGLView2 preview. launch() must run first in every test, because view(),
 * icon() and choose() all read the activity field it sets. The capture test calls the preview's
 * private savePicture by reflection to hand over pixels as the GL thread would. External storage
 * is wiped after each test, so the gallery folder always starts empty.
 */
package com.brabetix.authenticcamera.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brabetix.authenticcamera.Launcher.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabetix.authenticcamera.Launcher;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.ui.edit.InputWaterActivity;
import com.brabetix.authenticcamera.ui.set.SetActivity;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.widget.glcamera.CameraGLView2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Set by launch(). The stop-and-restart test drives the activity lifecycle through this
     * controller.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    /**
     * The unchecked cast assumes Launcher.launch() starts CameraActivity, and view() fails until
     * this has run.
     */
    private void launch() throws Exception {
        controller = (ActivityController<CameraActivity>) Launcher.launch();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Gives the resource ID Robolectric recorded when the drawable was inflated, so tests can
     * compare drawables by resource rather than by instance.
     */
    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The drawable resource an ImageView of the screen shows. */
    private int icon(int id) {
        return res(((ImageView) view(id)).getDrawable());
    }

    /** Taps a view of the screen, then one of the popup that opened. */
    private void choose(int button, int option) {
        view(button).performClick();
        // The popup is taken as the latest one the application shadow saw, so the option must
        // belong to the popup that this tap opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(option).performClick();
        idle();
        // Every choice, including choosing the current value, must dismiss the popup.
        assertFalse(popup.isShowing());
    }

    /**
     * Writes a solid blue JPEG of the given size. Tests tell these files apart by their
     * dimensions, not their content.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void removeFiles() {
        // Without this, photos written or captured by one test would show up as the next test's
        // thumbnail or gallery entries.
        FileUtil.deleteRecursively(Environment.getExternalStorageDirectory());
    }

    @Test
    public void startAsksForPermissionsThenShowsControlsAndEmptyThumbnail() throws Exception {
        launch();
        // The lists are compared as lists, so the order of the requested permissions is checked
        // too.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        // With no photo, the thumbnail is a BitmapDrawable that holds no bitmap rather than no
        // drawable at all, and the frame is border_white.
        assertNull(((BitmapDrawable) ((ImageView) view(R.id.ivPic)).getDrawable()).getBitmap());
        assertEquals(R.drawable.border_white, res(view(R.id.llPic).getBackground()));
        // The menu takes the height left below a full-width 3:4 preview: 1920 - 1080 * 4 / 3.
        assertEquals(480, view(R.id.rlMainMenu).getLayoutParams().height);
        assertTrue(view(R.id.ivRecord).hasOnClickListeners());
        assertTrue(view(R.id.llModel).hasOnClickListeners());
    }

    @Test
    public void thumbnailShowsTheNewestPhotoOfTheGalleryFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "pureCam");
        folder.mkdirs();
        File older = new File(folder, "older.jpg");
        File newer = new File(folder, "newer.jpg");
        // Older is 40 wide by 30 high and newer is 30 by 40, so an intrinsic height of 40 shows
        // that the newer file by modification time was picked.
        writeJpeg(older, 40, 30);
        writeJpeg(newer, 30, 40);
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        launch();
        Drawable thumbnail = ((ImageView) view(R.id.ivPic)).getDrawable();
        assertEquals(40, thumbnail.getIntrinsicHeight());
        // Once a photo exists, the frame switches from border_white to border_none_white.
        assertEquals(R.drawable.border_none_white, res(view(R.id.llPic).getBackground()));
    }

    @Test
    public void ratioPopupSetsModeSizeColoursAndTemplateVariant() throws Exception {
        launch();
        CameraGLView2 preview = view(R.id.glCameraView);
        // 1:1 gives mode 1 and a preview 1080 high (1080 × 1). The top bar turns white, so icons
        // and text switch to black variants, view1 appears and the template shows its 1:1 variant.
        choose(R.id.ivPix, R.id.ivPix_1x1);
        assertEquals(1, preview.getPixMode());
        assertEquals(1080, preview.getLayoutParams().height);
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.llTopMenu).getBackground()).getColor());
        assertEquals(R.drawable.icon_pix_1_1_black, icon(R.id.ivPix));
        assertEquals(Color.BLACK, ((TextView) view(R.id.tvText)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.view1).getVisibility());
        assertEquals(R.drawable.icon_model1_1_1, icon(R.id.ivConver));

        // 4:3 gives mode 2 and 1080 × 4 / 3 = 1440. The top bar becomes transparent, the icons
        // turn white again and view1 is removed.
        choose(R.id.ivPix, R.id.ivPix_4x3);
        assertEquals(2, preview.getPixMode());
        assertEquals(1440, preview.getLayoutParams().height);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(R.id.llTopMenu).getBackground()).getColor());
        assertEquals(R.drawable.icon_flash_off_white, icon(R.id.ivFlash));
        assertEquals(View.GONE, view(R.id.view1).getVisibility());
        assertEquals(R.drawable.icon_model1_4_3, icon(R.id.ivConver));

        // 16:9 gives mode 3. The template label gets white text with a shadow radius of 5, and the
        // bottom menu gets a transparent ColorDrawable.
        choose(R.id.ivPix, R.id.ivPix_16x9);
        assertEquals(3, preview.getPixMode());
        assertEquals(View.VISIBLE, view(R.id.ivConver).getVisibility());
        TextView text = view(R.id.tvModel);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(5f, text.getShadowRadius(), 0f);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(R.id.rlMainMenu).getBackground()).getColor());
        assertEquals(R.drawable.icon_model1_16_9, icon(R.id.ivConver));
    }

    @Test
    public void choosingTheCurrentRatioOnlyClosesThePopup() throws Exception {
        launch();
        // The screen starts in mode 3, so picking 16:9 first changes nothing. The bottom menu
        // keeps a null background, whereas switching to 16:9 from another ratio leaves a
        // transparent ColorDrawable.
        choose(R.id.ivPix, R.id.ivPix_16x9);
        assertEquals(3, ((CameraGLView2) view(R.id.glCameraView)).getPixMode());
        assertNull(view(R.id.rlMainMenu).getBackground());
    }

    @Test
    public void flashPopupSetsIconAndMode() throws Exception {
        launch();
        CameraGLView2 preview = view(R.id.glCameraView);
        // Flash modes read back as 0 for auto, 1 for on and 2 for off.
        choose(R.id.ivFlash, R.id.ivFlahAuto);
        assertEquals(0, preview.getOpenFlash());
        assertEquals(R.drawable.icon_flash_auto_white, icon(R.id.ivFlash));
        choose(R.id.ivFlash, R.id.ivFlashOn);
        assertEquals(1, preview.getOpenFlash());
        assertEquals(R.drawable.icon_flash_on_white, icon(R.id.ivFlash));
        choose(R.id.ivPix, R.id.ivPix_1x1);
        // A new ratio shows the flash off, and turns it off.
        assertEquals(R.drawable.icon_flash_off_black, icon(R.id.ivFlash));
        assertEquals(2, preview.getOpenFlash());
        // Choosing off when the flash is already off keeps mode 2 and the black icon of the 1:1
        // bar.
        choose(R.id.ivFlash, R.id.ivFlashOff);
        assertEquals(2, preview.getOpenFlash());
        assertEquals(R.drawable.icon_flash_off_black, icon(R.id.ivFlash));
    }

    @Test
    public void switchForcesFlashOffAndResetsItsIcon() throws Exception {
        launch();
        CameraGLView2 preview = view(R.id.glCameraView);
        choose(R.id.ivFlash, R.id.ivFlashOn);
        // The 1:1 ratio is chosen first so that the reset icon must be the black variant.
        choose(R.id.ivPix, R.id.ivPix_1x1);
        view(R.id.ivSwitch).performClick();
        assertEquals(2, preview.getOpenFlash());
        assertEquals(R.drawable.icon_flash_off_black, icon(R.id.ivFlash));
        // The switch button must be enabled again once its click has run.
        assertTrue(view(R.id.ivSwitch).isEnabled());
    }

    @Test
    public void templateDialogSelectsOverlayAndIsKeptAcrossStop() throws Exception {
        launch();
        view(R.id.llModel).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.rvModelMenu);
        // Fifteen templates in five columns, that is, three rows.
        assertEquals(15, grid.getAdapter().getItemCount());
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Position 3 is the fourth template. The screen is still at its starting 16:9 ratio, so
        // that template's 16:9 variant is shown.
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivModel).performClick();
        idle();
        assertEquals(R.drawable.icon_model4_16_9, icon(R.id.ivConver));
        // Only the selected cell carries the corner_red frame; the others have no background.
        assertEquals(R.drawable.corner_red, res(((ModelHolder) grid.findViewHolderForAdapterPosition(3)).container.getBackground()));
        assertNull(((ModelHolder) grid.findViewHolderForAdapterPosition(0)).container.getBackground());

        // Stopping must dismiss the dialog. After restart, the same Dialog instance with the same
        // adapter is shown again, so the selection at position 3 survives.
        controller.pause().stop();
        assertFalse(dialog.isShowing());
        controller.restart().resume();
        idle();
        view(R.id.llModel).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals(3, ((ModelAdapter) grid.getAdapter()).getSelectedPosition());
    }

    @Test
    public void capturedPictureOpensTheWatermarkScreen() throws Exception {
        launch();
        choose(R.id.ivPix, R.id.ivPix_4x3);
        view(R.id.ivRecord).performClick();
        // The record button is expected to remain enabled after the tap.
        assertTrue(view(R.id.ivRecord).isEnabled());
        // What the GL thread hands over on the next frame: the RGBA pixels of the picture.
        CameraGLView2 preview = view(R.id.glCameraView);
        // 8 × 6 pixels at 4 bytes each is 192 bytes, left all zero.
        ByteBuffer pixels = ByteBuffer.allocateDirect(8 * 6 * 4);
        // savePicture is private, so it is reached by reflection and given the same width, height
        // and buffer.
        Method save = CameraGLView2.class.getDeclaredMethod("savePicture", int.class, int.class, ByteBuffer.class);
        save.setAccessible(true);
        save.invoke(preview, 8, 6, pixels);
        idle();

        // The picture must be written as a decodable image directly in FileUtil.getBaseDir(). The
        // 4:3 mode and template 1's 4:3 variant travel with it as the ratio and modelres extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputWaterActivity.class.getName(), next.getComponent().getClassName());
        File photo = new File(next.getStringExtra("mediapath"));
        assertEquals(FileUtil.getBaseDir(), photo.getParentFile());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(photo.getPath()));
        assertEquals(2, next.getIntExtra("ratio", 0));
        assertEquals(R.drawable.icon_model1_4_3, next.getIntExtra("modelres", 0));
    }

    @Test
    public void unsavedCaptureOpensNothing() throws Exception {
        launch();
        // A MessageEvent whose flag is false must not open the watermark screen, whatever path it
        // carries.
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new com.brabetix.authenticcamera.bean.event.MessageEvent(false, "/missing.jpg"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captureInAnotherModeOpensNothing() throws Exception {
        launch();
        // Called directly with 3 and 3, the presenter starts no activity, whereas the 4:3 capture
        // above leads to InputWaterActivity.
        new CameraPresenter(activity).startInputWater(3, 3, R.drawable.icon_model1_16_9);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        launch();
        view(R.id.ivSetting).performClick();
        assertEquals(SetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
