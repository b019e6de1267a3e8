/*
 * Robolectric tests of the settings screen and of the feedback screen it opens. Each screen is
 * reached through the real path: launch the camera activity, click its settings button, then build
 * the started activity from its intent. Submit tests use a StubServer, or a MockWebServer on
 * StubServer.DEFAULT_PORT, which receives the app's feedback request. They read the outcome from
 * the toast the app shows. The server field is stopped after each test, which frees the port for
 * the next test.
 */
package com.brabetix.authenticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabetix.authenticcamera.base.AppConstants;
import com.brabetix.authenticcamera.data.remote.exception.ApiException;
import com.brabetix.authenticcamera.ui.feedback.FeedBackActivity;
import com.brabetix.authenticcamera.ui.set.SetActivity;
import com.brabetix.authenticcamera.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.StubServer;

/**
 * Settings (opened from the camera screen's ivSetting) and feedback, against the stand-in server
 * (or a MockWebServer on the same port for answers the stand-in never gives).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {

    /**
     * Prefix of every failure toast; each failure case appends the text chosen for its error.
     */
    private static final String FAILED = "意见反馈失败";

    /**
     * Set only by tests that start a StubServer and null otherwise, hence the check in stopServer.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void settingsBackFinishes() throws Exception {
        SetActivity settings = openSettings();
        settings.findViewById(R.id.set_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearCacheDeletesCaptureFolderAndToasts() throws Exception {
        SetActivity settings = openSettings();
        File dir = FileUtil.getBaseDir();
        // Pins the capture folder, so the write and the exists check below look at the same place
        // the app clears.
        assertEquals(AppConstants.APP_FILES_DIR, dir.getAbsolutePath());
        write(new File(dir, "QX_1.jpg"));
        // Also puts a file in a nested folder under CACHE_DIR, so clearing has a non-empty
        // subfolder to remove; only the removal of the capture folder is asserted.
        write(new File(new File(AppConstants.CACHE_DIR, "sub"), "tmp.bin"));

        settings.findViewById(R.id.clear_save).performClick();
        // Runs the main-thread work the click posted, so the deletion and the toast have happened
        // before the asserts.
        Launcher.idle();

        assertFalse(dir.exists());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("清除缓存成功", ((TextView) toast.findViewById(R.id.message)).getText().toString());
        // The toast uses a custom view: its text is in R.id.message and its background is a solid
        // colour.
        assertEquals(settings.getColor(R.color.toast_dark), ((ColorDrawable) toast.getBackground()).getColor());
    }

    @Test
    public void feedbackRowOpensFeedbackOverSettings() throws Exception {
        SetActivity settings = openSettings();
        settings.findViewById(R.id.feed_back).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        // Settings is not finished, so feedback opens on top of it.
        assertFalse(settings.isFinishing());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
        assertNotNull(feedback.findViewById(R.id.feed_commit));
        int bars = feedback.getWindow().getDecorView().getSystemUiVisibility();
        // Masks out the other bits, so only the fullscreen flag is checked.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, bars & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void submitButtonIsPinkOnlyWhileBothFieldsHoldText() throws Exception {
        FeedBackActivity feedback = openFeedback();
        EditText text = feedback.findViewById(R.id.feed_edit);
        EditText contact = feedback.findViewById(R.id.leave_qq_et);
        View commit = feedback.findViewById(R.id.feed_commit);
        // The states run: both empty, contact only, both filled, text only, both filled, contact
        // only. Pink appears only in the two both-filled states; background compares resource ids.
        assertEquals(R.drawable.corner_4_wait, background(commit));
        contact.setText("12345");
        assertEquals(R.drawable.corner_4_wait, background(commit));
        text.setText("blurry");
        assertEquals(R.drawable.corner_4_pink, background(commit));
        contact.setText("");
        assertEquals(R.drawable.corner_4_wait, background(commit));
        contact.setText("12345");
        assertEquals(R.drawable.corner_4_pink, background(commit));
        text.setText("");
        assertEquals(R.drawable.corner_4_wait, background(commit));
    }

    @Test
    public void submitSendsFeedbackAndShowsSuccess() throws Exception {
        // Started before feedback opens, so the server is already up when submit fires.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        FeedBackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.feed_edit)).setText("photos are blurry");
        ((EditText) feedback.findViewById(R.id.leave_qq_et)).setText("12345");

        View toast = submitAndAwaitToast(feedback);

        assertEquals(1, server.feedback().size());
        Map<String, String> stored = server.feedback().get(0);
        assertEquals("photos are blurry", stored.get("content"));
        assertEquals("12345", stored.get("contact"));
        // type and device are filled in by the app, not typed by the user; these are the values it
        // sends.
        assertEquals("1", stored.get("type"));
        assertEquals("qqq", stored.get("device"));
        // The success toast is a bare TextView, unlike the R.id.message layout used by the other
        // toasts.
        assertEquals(feedback.getString(R.string.feed_success), ((TextView) toast).getText().toString());
    }

    @Test
    public void submitWithoutFeedbackTextAsksForItAndSendsNothing() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        FeedBackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.leave_qq_et)).setText("12345");

        // Contact is filled but the feedback text is empty, so the app refuses before sending.
        assertEquals("请输入要反馈的问题", message(submitAndAwaitToast(feedback)));
        // Gives any late request or second toast time to appear before counting; exactly one toast
        // and no stored feedback show that nothing was sent.
        Thread.sleep(500);
        Launcher.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void failuresShowTheTextErrorSubscriberPicks() throws Exception {
        MockWebServer mock = new MockWebServer();
        // First queued answer: HTTP 200 carrying a JSON status of 500. The expected toast appends
        // the toString of ApiException(500).
        mock.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"status\":500,\"message\":\"BUSY\",\"data\":null}"));
        // Second answer: HTTP 503, which gets a fixed text of its own.
        mock.enqueue(new MockResponse().setResponseCode(503).setBody("down"));
        mock.start(StubServer.DEFAULT_PORT);
        // Contact stays empty here and the request is still sent, since only the feedback text is
        // required.
        FeedBackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.feed_edit)).setText("photos are blurry");
        try {
            assertEquals(FAILED + new ApiException(500), message(submitAndAwaitToast(feedback)));
            assertEquals(FAILED + "数据加载失败ヽ(≧Д≦)ノ", message(submitAndAwaitToast(feedback)));
            // takeRequest returns the first recorded request, the one answered with the JSON
            // error.
            assertEquals("/api/feedback", mock.takeRequest().getPath());
        } finally {
            // Shutting down in finally frees the port even if an assertion failed.
            mock.shutdown();
        }
        // With the mock shut down, nothing listens on the port, so this third submit cannot
        // connect and gets a third text.
        assertEquals(FAILED + "未知错误ヽ(≧Д≦)ノ", message(submitAndAwaitToast(feedback)));
    }

    @Test
    public void feedbackBackFinishes() throws Exception {
        FeedBackActivity feedback = openFeedback();
        feedback.findViewById(R.id.feed_activity_back).performClick();
        assertTrue(feedback.isFinishing());
    }

    // ---- helpers ----

    private static SetActivity openSettings() throws Exception {
        // Each call launches a fresh camera activity, whose permission request is answered before
        // the click.
        Activity camera = Launcher.launch().get();
        camera.findViewById(R.id.ivSetting).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        return Robolectric.buildActivity(SetActivity.class, next).setup().get();
    }

    private static FeedBackActivity openFeedback() throws Exception {
        SetActivity settings = openSettings();
        settings.findViewById(R.id.feed_back).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
    }

    /** Taps submit and idles the main looper until a new toast shows (at most 10 s). */
    private static View submitAndAwaitToast(Activity activity) throws InterruptedException {
        int before = ShadowToast.shownToastCount();
        activity.findViewById(R.id.feed_commit).performClick();
        // Idling before each sleep lets callbacks posted from network threads reach the main
        // thread; the loop stops at the first new toast.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == before; i++) {
            Launcher.idle();
            Thread.sleep(50);
        }
        // Exactly one new toast is required, so two toasts in one round fail here.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        return ShadowToast.getLatestToast().getView();
    }

    private static String message(View toast) {
        return ((TextView) toast.findViewById(R.id.message)).getText().toString();
    }

    private static int background(View view) {
        // Gives the resource id the current background drawable was created from, so states
        // compare as R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void write(File file) throws Exception {
        // Creates missing parent folders, such as CACHE_DIR/sub before tmp.bin is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
    }
}
