/*
 * A dialog button handler that closes every activity of the current task on any button, since
 * which is ignored.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.content.DialogInterface;

// Closes the whole task: finish() alone returns to SplashActivity, which opens login on any result.
public class ExitAppListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public ExitAppListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
    }
}
