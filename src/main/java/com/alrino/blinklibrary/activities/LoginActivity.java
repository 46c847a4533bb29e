/*
 * Applies the saved locale and shows PhoneLoginFragment in the frame of activity_main; the
 * fragment reads the intent extras itself.
 */
package com.alrino.blinklibrary.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.api.PhoneLoginFragment;
import com.alrino.blinklibrary.utilities.Utility;

// Hosts the phone login; its extras CART_INTENT and fromSplash tell PhoneLoginFragment how to finish.
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and the layout, so the change is in place before anything is
        // inflated.
        Utility.changeLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first start; after recreation the restored fragment is reused instead of a
        // duplicate being added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new PhoneLoginFragment()).commit();
        }
    }
}
