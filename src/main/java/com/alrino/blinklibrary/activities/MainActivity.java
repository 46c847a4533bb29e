/*
 * Hosts the app's fragment screens in R.id.frameLayout, starting with a grocery or restaurant home
 * chosen by the layout_mode string. It also reacts to app-wide events sent through
 * LocalBroadcaster. Receivers registered in onCreate and removed in onDestroy handle PUSH_LOGOUT
 * by logging out and finishing with a result, and EVENT_UPDATE by going home or prompting for an
 * update. The update prompt reads the shared Global.VERSION_RESPONSE and is checked again on every
 * resume and after the store returns. Returning home waits on isResumed through pendingHomeReturn,
 * and memory pressure or a restart with wiped data clears the Global caches.
 */
package com.alrino.blinklibrary.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.api.AlertDialogs;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.AppEvent;
import com.alrino.blinklibrary.api.ExitAppListener;
import com.alrino.blinklibrary.api.GroceryHomeFragment;
import com.alrino.blinklibrary.api.LocalBroadcaster;
import com.alrino.blinklibrary.api.RestaurantMenuFragment;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.GooglePayUtil;
import com.alrino.blinklibrary.utilities.Res;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MainActivity extends AppCompatActivity {

    public static final int UNUSED_CODE = 0;
    /**
     * Set by returnToHome when it is called while not resumed; onResume then sees it and calls
     * returnToHome again, which clears it.
     */
    public boolean pendingHomeReturn = false;
    /**
     * True only between onResume and onPause; returnToHome reads it to choose between acting now
     * and deferring.
     */
    public boolean isResumed = false;

    /**
     * Handles PUSH_LOGOUT by clearing login state and the API client, then finishing with
     * RESULT_OK and extra "MainActivity"="logOut"; SplashActivity opens LoginActivity whenever
     * this activity returns.
     */
    public BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utility.logOut(MainActivity.this);
            ApiClient.reset();
            Intent result = new Intent();
            result.putExtra("MainActivity", "logOut");
            MainActivity.this.setResult(RESULT_OK, result);
            MainActivity.this.finish();
        }
    };

    /**
     * Built lazily by getResources and reused for every later call, including the version checks
     * against R.integer.version.
     */
    public Res wrappedResources;

    /**
     * Handles EVENT_UPDATE broadcasts carrying an AppEvent under "EVENT"; broadcasts without that
     * extra fall through and do nothing.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra("EVENT") != null) {
                AppEvent event = (AppEvent) intent.getSerializableExtra("EVENT");
                if (event != null) {
                    switch (event.name) {
                        case "PopBackToMain":
                            returnToHome();
                            return;

                        case "ShowNotificationDialog":
                            try {
                                if (Global.VERSION_RESPONSE != null) {
                                    // Prompts only when the server version, parsed as an integer,
                                    // is greater than this build's R.integer.version; e.g. server
                                    // "12" against 11 shows the dialog, while "11" against 11 does
                                    // not. A non-numeric version or a missing field throws, and
                                    // the catch drops it with no dialog.
                                    if (Integer.parseInt(Global.VERSION_RESPONSE.getData().getVersion()) > getResources().getInteger(R.integer.version)) {
                                        // Only the value "1" makes the update forced; any other
                                        // value gives a dialog with a Not now button.
                                        boolean isForceUpdate = Global.VERSION_RESPONSE.getData().getForceUpdate().equalsIgnoreCase("1");
                                        String title = Utility.getCurrentLanguageValue(Global.VERSION_RESPONSE.getData().getTitle());
                                        String descr = Utility.getCurrentLanguageValue(Global.VERSION_RESPONSE.getData().getDescr());
                                        showUpdateDialog(title, descr, isForceUpdate);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return;

                        default:
                            return;
                    }
                }
            }
        }
    };

    /**
     * Drops every cached response, selection and cart kept in Global and removes stored cart items
     * as well; collections become new empty ones rather than null, and the version response
     * becomes null so no update prompt can appear until it is fetched again.
     */
    public final void clearGlobalState() {
        Global.SELECTED_LOCATION = null;
        Global.GLOBAL_GEOFENCE = null;
        Global.RESTAURANT = null;
        Global.RESTAURANT_RESPONSE = new LinkedHashMap<>();
        Global.BRANCH_RESPONSE = new LinkedHashMap<>();
        Global.MENU_RESPONSE = new ArrayList<>();
        Global.TRENDING_RESPONSE = new ArrayList<>();
        Global.FAVOURITE_DISHES = new ArrayList<>();
        Global.FAVOURITE_DISHES_ARRAY = new ArrayList<>();
        Global.ADDRESS_LIST = new ArrayList<>();
        Global.CARD_LIST = new ArrayList<>();
        Global.CART_ITEM = new LinkedHashMap<>();
        Global.CART_ITEM_QUANTITY = new LinkedHashMap<>();
        Global.VERSION_RESPONSE = null;
        Utility.removeCartItems(this);
    }

    @Override
    public Resources getResources() {
        if (wrappedResources == null) {
            wrappedResources = new Res(super.getResources().getAssets(), super.getResources().getDisplayMetrics(), super.getResources().getConfiguration());
        }
        return wrappedResources;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Three request codes get special handling, and every code, handled or not, also reaches
        // super.onActivityResult at the end.
        if (requestCode == Constant.UPDATE_INTENT) {
            // Returning from the store: keep asking while a forced update is pending
            try {
                if (Global.VERSION_RESPONSE != null) {
                    if (Integer.parseInt(Global.VERSION_RESPONSE.getData().getVersion()) > getResources().getInteger(R.integer.version)) {
                        if (Global.VERSION_RESPONSE.getData().getForceUpdate().equalsIgnoreCase("1")) {
                            String title = Utility.getCurrentLanguageValue(Global.VERSION_RESPONSE.getData().getTitle());
                            String descr = Utility.getCurrentLanguageValue(Global.VERSION_RESPONSE.getData().getDescr());
                            showUpdateDialog(title, descr, true);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (requestCode == GooglePayUtil.LOAD_PAYMENT_DATA_REQUEST_CODE) {
            // Results for 1020 are passed on to EVENT_UPDATE listeners, with both codes added as
            // extras. A sheet closed with back returns no intent.
            if (data == null) data = new Intent();
            // The payment result intent itself becomes the broadcast, so its action is replaced;
            // eventReceiver here also receives it but ignores it unless it carries an EVENT extra.
            data.setAction("EVENT_UPDATE");
            data.putExtra("RequestCode", requestCode);
            data.putExtra("ResultCode", resultCode);
            LocalBroadcaster.getInstance(this).sendBroadcast(data);
        } else if (requestCode == 101) {
            // QPay answers this activity; the checkout on top, which started it, shows the answer.
            getSupportFragmentManager().findFragmentById(R.id.frameLayout).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a non-cancelable dialog whose positive button opens the store listing for
     * R.string.app_package as request UPDATE_INTENT. Not now is added only for optional updates,
     * so a forced prompt offers no way out except the store.
     */
    public final void showUpdateDialog(String title, String descr, boolean isForceUpdate) {
        AlertDialogs.Builder builder = new AlertDialogs.Builder(this);
        builder.title = title;
        builder.message = descr;
        builder.cancelable = false;
        String positive = getString(R.string.update);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.app_package)));
                try {
                    // If no app handles the market scheme, startActivityForResult throws
                    // ActivityNotFoundException and the catch retries with a web address.
                    startActivityForResult(intent, Constant.UPDATE_INTENT);
                } catch (Exception e) {
                    // No store app installed: open the store page in a browser
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.app_package)));
                    startActivityForResult(intent, Constant.UPDATE_INTENT);
                }
            }
        };
        builder.positiveText = positive;
        builder.positiveListener = listener;
        if (!isForceUpdate) {
            builder.negativeText = getString(R.string.not_now);
            builder.negativeListener = null;
        }
        builder.show();
    }

    @Override
    public void onBackPressed() {
        Utility.hideSoftKeyboard(this);
        // The name of the top back-stack entry decides the action: unnamed entries pop normally,
        // the home or location search screens ask before exiting, and OfferFragment is replaced by
        // a fresh restaurant menu instead of being popped.
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentCount > 0) {
            String fragmentName = getSupportFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName();
            if (TextUtils.isEmpty(fragmentName)) {
                super.onBackPressed();
            } else if (fragmentName.equalsIgnoreCase("HomeScreen") || fragmentName.equalsIgnoreCase("LocationSearchFragment")) {
                new AlertDialogs.Builder(this)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.are_you_sure_you_want_to_exit_the_app)
                        .setPositiveButton(R.string.yes, new ExitAppListener(this))
                        .setNegativeButton(R.string.no, null)
                        .show();
            } else if (fragmentName.equalsIgnoreCase("OfferFragment")) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The new menu is recorded as another "HomeScreen" entry, so back on it shows the
                // exit confirmation rather than returning to the offer.
                fragmentTransaction.addToBackStack("HomeScreen");
                fragmentTransaction.replace(R.id.frameLayout, new RestaurantMenuFragment());
                fragmentTransaction.commit();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView, so the layout is inflated
        // after it.
        Utility.changeLocale(this);
        super.onCreate(savedInstanceState);
        MyApplication.isMainActivityActive = true;
        setContentView(R.layout.activity_main);

        // Both receivers stay registered until onDestroy, so events also arrive while the activity
        // is paused; returnToHome copes with that by deferring.
        LocalBroadcaster.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("PUSH_LOGOUT"));
        LocalBroadcaster.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("EVENT_UPDATE"));
        if ("GROCERY".equalsIgnoreCase(getString(R.string.layout_mode))) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The first screen is pushed as back-stack entry "HomeScreen", the name onBackPressed
            // recognises to ask before exiting.
            fragmentTransaction.addToBackStack("HomeScreen");
            fragmentTransaction.replace(R.id.frameLayout, new GroceryHomeFragment());
            fragmentTransaction.commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack("HomeScreen");
            fragmentTransaction.replace(R.id.frameLayout, new RestaurantMenuFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        Utility.initCartItems(this);
        LocalBroadcaster.getInstance(this).unregisterReceiver(eventReceiver);
        LocalBroadcaster.getInstance(this).unregisterReceiver(logoutReceiver);

        if (!TextUtils.isEmpty(Global.SESSION)) {
            Utility.resetParams(this);
        }

        MyApplication.isMainActivityActive = false;
        Utility.onDestroyActivity(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Low memory wipes all cached data and finishes every activity in this task, not only this
        // one.
        clearGlobalState();

        finishAffinity();
    }

    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Cached data was dropped while in background: restart the app from the splash screen
        if (Utility.getDataStatus() && (null == Global.RESTAURANT)) {
            clearGlobalState();
            startActivity(new Intent(this, SplashActivity.class));
            // The process ends right after the splash launch is requested, so none of the current
            // static state carries over.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } else {
            super.onRestart();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Utility.onRestoreInstanceState(this);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        Utility.changeLocale(this);
        super.onResume();
        isResumed = true;
        MyApplication.isMainActivityActive = true;
        // Runs a return home that was requested while the activity was in the background;
        // isResumed is already true here, so it does not defer again.
        if (pendingHomeReturn) {
            returnToHome();
        }

        // Shows a forced update on every resume; optional updates appear only through the
        // ShowNotificationDialog event.
        try {
            if (Global.VERSION_RESPONSE != null) {
                if (Integer.parseInt(Global.VERSION_RESPONSE.getData().getVersion()) > getResources().getInteger(R.integer.version)) {
                    if (Global.VERSION_RESPONSE.getData().getForceUpdate().equalsIgnoreCase("1")) {
                        String title = Utility.getCurrentLanguageValue(Global.VERSION_RESPONSE.getData().getTitle());
                        String descr = Utility.getCurrentLanguageValue(Global.VERSION_RESPONSE.getData().getDescr());
                        showUpdateDialog(title, descr, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Utility.onSaveInstanceState(this);
        super.onSaveInstanceState(savedInstanceState);
        // Clearing the bundle after super has written to it means no fragment or view state is
        // handed to a recreated activity.
        savedInstanceState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the two most severe trim levels wipe the caches and close the task; lower levels
        // keep everything.
        if (ComponentCallbacks2.TRIM_MEMORY_COMPLETE == level || ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL == level) {
            clearGlobalState();
            finishAffinity();
        }
    }

    public final void returnToHome() {
        // Defer until the activity is in the foreground again
        if (!isResumed) {
            pendingHomeReturn = true;
            return;
        }

        pendingHomeReturn = false;
        // From here on the return happens at once: the cart is emptied, listeners get a
        // notifyDataSetChanged event, and the back stack is popped.
        Utility.removeCartItems(this);

        LocalBroadcaster.getInstance(Global.CONTEXT)
                .sendBroadcast(new Intent("EVENT_UPDATE")
                        .putExtra("EVENT", new AppEvent("notifyDataSetChanged")));
        FragmentManager fragmentManager = getSupportFragmentManager();
        getSupportFragmentManager();
        // POP_BACK_STACK_INCLUSIVE removes the named entry itself together with every entry above
        // it.
        fragmentManager.popBackStack("HomeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
