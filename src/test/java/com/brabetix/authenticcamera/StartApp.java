/*
 * Gets its screenshot by rendering the decor view onto a Canvas backed by an ARGB bitmap of the
 * view's laid-out size, then compressing it as PNG. The view tree is printed depth-first, one line
 * per visible view. The server is stopped in finally, even if launching or drawing fails.
 */
package com.brabetix.authenticcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (mvn test -Pstart, see README): the stand-in server, then the app from its launcher
 * intent; prints the screen that is up and saves a screenshot of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Activity activity = Launcher.launch().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen up: " + activity.getClass().getName());
            print(root, "  ");
            // The size is the decor view's size after setup; the quality of 100 below is ignored
            // for PNG, which is lossless.
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            // A relative path, resolved against the working directory of the test run.
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) print no name, because getResourceEntryName needs a
        // real resource id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The indent grows by two spaces per level; a TextView with id title one level below the
        // root prints as "    TextView title "Hi" [1080x120]".
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                + " [" + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
