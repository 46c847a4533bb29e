/*
 * Applies the saved locale, then shows the location-change fragment in the single frame of
 * activity_main; the fragment ends the activity itself.
 */
package com.alrino.blinklibrary.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.api.LocationChangeFragment;
import com.alrino.blinklibrary.utilities.Utility;

/**
 * The first-run location picker SplashActivity opens for a result: LocationChangeFragment sets
 * RESULT_OK and finishes it once a location is confirmed.
 */
public class InitialActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so whatever it changes is in place
        // before any view or fragment is created.
        Utility.changeLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment already added; adding another
        // here would stack a second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, LocationChangeFragment.newInstance(false)).commit();
        }
    }
}
