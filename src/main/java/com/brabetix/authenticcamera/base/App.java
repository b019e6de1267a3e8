/*
 * Holds the running Application in a static field, set in onCreate, so code without a Context can
 * read resources; it is null until then.
 */
package com.brabetix.authenticcamera.base;

import android.app.Application;

/**
 * The application, named in the manifest; utilities reach the application context through it.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
