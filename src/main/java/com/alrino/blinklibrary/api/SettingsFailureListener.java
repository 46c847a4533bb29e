/*
 * Handles a failed location-settings check for a LocationChangeFragment. It first asks the
 * platform to resolve the failure, and if that cannot happen it resets the fragment's location
 * selection.
 */
package com.alrino.blinklibrary.api;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Location is off: when the user can turn it on, the settings screen is opened and its outcome
 * arrives in LocationChangeFragment.onActivityResult as code 100; otherwise the selection is reset.
 */
public class SettingsFailureListener implements OnFailureListener {
    public final LocationChangeFragment fragment;

    public SettingsFailureListener(LocationChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                // Only a ResolvableApiException carries a resolution. Launching that resolution
                // through the fragment routes the result back to the same fragment.
                fragment.startIntentSenderForResult(((ResolvableApiException) e).getResolution().getIntentSender(), 100, null, 0, 0, 0, null);
                return;
            } catch (IntentSender.SendIntentException ex) {
            }
        }
        // Reached for any other exception, and when the resolution intent cannot be sent, so every
        // failure still ends in an outcome for the fragment.
        fragment.resetLocationSelection();
    }
}
