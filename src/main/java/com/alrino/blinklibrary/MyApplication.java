/*
 * Holds process-wide state created at start-up: a static application context that other classes
 * read, a flag for the main screen, and a calendar whose every read reports the current instant.
 */
package com.alrino.blinklibrary;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyApplication extends Application {

    // Set first in onCreate: Global copies it when it loads, and Constant's texts read it.
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static boolean isMainActivityActive = false;
    /**
     * The clock the screens check opening hours against. Callers only read getTime(), which reads
     * getTimeInMillis(), so this one always answers "now"; tests may replace it with a fixed time.
     */
    public static Calendar currentCalendar = new GregorianCalendar() {
        @Override
        public long getTimeInMillis() {
            return System.currentTimeMillis();
        }
    };

    @Override
    public void onCreate() {
        // Assigned before anything else here runs. ApiClient reads appContext for its base URLs
        // and its logging flag, so no API interface can be built before this line.
        appContext = getApplicationContext();
        super.onCreate();
    }
}
