/*
 * Wraps LocalBroadcastManager behind a lazily created singleton, and passes registrations and
 * broadcasts straight through.
 */
package com.alrino.blinklibrary.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts (delivered on the main looper), one instance for the whole app.
 */
public class LocalBroadcaster {

    private static LocalBroadcaster instance;
    private final LocalBroadcastManager manager;

    private LocalBroadcaster(Context context) {
        // The application context lets the singleton outlive any activity that first asked for it.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * The method is synchronized so concurrent first calls create one instance; later calls ignore
     * their context.
     */
    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcaster(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /**
     * Returns true when at least one registered receiver matched the intent.
     */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
