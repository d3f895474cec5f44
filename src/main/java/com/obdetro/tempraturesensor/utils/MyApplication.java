package com.obdetro.tempraturesensor.utils;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest. It keeps the application context for code that has no
 * context of its own, such as SyncData.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
