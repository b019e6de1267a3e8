/*
 * Drives the app under Robolectric for tests. launch finds the launcher activity through the
 * package manager, creates and resumes it, then answers its pending permission request as granted.
 * idle runs queued main-thread work. waitFor alternates real sleeps with idle, so results posted
 * from background threads get delivered. Tests call launch first and then idle or waitFor after
 * each action.
 */
package com.brabetix.authenticcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from its launcher intent, as a phone's launcher does, and answers its permission
 * request as a user who taps Allow.
 */
public final class Launcher {

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest must declare a launcher activity; otherwise the intent here is null.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, and the permission
        // request is made during these steps.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        allow(controller.get());
        return controller;
    }

    /** Grants the last permission request of the activity, as the system does after Allow. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Grants on the application's shadow first, so later permission checks pass and agree
            // with the results array passed next.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // Drops the activities started so far, so a test's next getNextStartedActivity sees
            // only what its own actions start.
            shadowOf(activity).clearNextStartedActivities();
        }
        // Runs even when there was no request, so launch always returns with the main queue
        // drained.
        idle();
    }

    /** Runs what the main thread has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This is a wall-clock limit: each round sleeps at least 20 ms, so there are at most about
        // 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idle, so a condition that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    private Launcher() {
    }
}
