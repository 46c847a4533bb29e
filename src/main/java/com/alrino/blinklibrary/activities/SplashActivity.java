/*
 * Runs the launch flow. onCreate starts a session and requests the app version, then either
 * rechecks a saved location with the server or arms a one-second timer to InitialActivity. Results
 * come back through a CheckoutPresenter whose callback is this activity: an accepted location
 * fills Global's location fields and opens MainActivity, while a failed request or a rejected
 * location falls back to InitialActivity. onActivityResult then chains screens: RESULT_OK from
 * InitialActivity leads to MainActivity, any other result reopens InitialActivity, and any return
 * from MainActivity opens LoginActivity.
 */
package com.alrino.blinklibrary.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.api.ApiClient;
import com.alrino.blinklibrary.api.ApiService;
import com.alrino.blinklibrary.api.AppEvent;
import com.alrino.blinklibrary.api.CheckoutPresenter;
import com.alrino.blinklibrary.api.GeofenceCallback;
import com.alrino.blinklibrary.api.LocalBroadcaster;
import com.alrino.blinklibrary.api.LocationCallback;
import com.alrino.blinklibrary.api.VersionCallback;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.VersionResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Res;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.LinkedHashMap;

/**
 * Launch activity. It fetches the app version, restores a saved location if one exists, and then
 * routes to MainActivity or InitialActivity. API responses arrive in onApiResponse.
 */
public class SplashActivity extends AppCompatActivity implements CheckoutPresenter.ApiCallback {

    public Res wrappedResources;
    /**
     * Assigned together with delayHandler only when no saved location exists; otherwise both stay
     * null and onResume and onPause skip the timer.
     */
    public Runnable delayedTask;
    public Handler delayHandler;

    @Override
    public Resources getResources() {
        if (wrappedResources == null) {
            wrappedResources = new Res(super.getResources().getAssets(), super.getResources().getDisplayMetrics(), super.getResources().getConfiguration());
        }
        return wrappedResources;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A return from MainActivity with any result, the logout one included, opens the login
        // screen marked fromSplash.
        if (requestCode == Constant.MAIN_ACTIVITY_INTENT) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("fromSplash", true);
            startActivity(intent);
        } else if (requestCode == Constant.INITIAL_ACTIVITY_INTENT) {
            // RESULT_OK opens MainActivity and forwards any "offer" bundle from the launch intent;
            // any other result, such as leaving with back, shows the setup screen again.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (null != getIntent().getBundleExtra("offer")) {
                    intent.putExtra("offer", getIntent().getBundleExtra("offer"));
                }
                startActivityForResult(intent, Constant.MAIN_ACTIVITY_INTENT);
            } else {
                startActivityForResult(new Intent(this, InitialActivity.class), Constant.INITIAL_ACTIVITY_INTENT);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utility.changeLocale(this);
        Utility.createAppSession(this);
        // Resets the flag that MainActivity.onRestart reads through Utility.getDataStatus.
        Utility.setDataStatus(this, false);
        Analytics.appOpen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Utility.initLoggedInParam(this);

        CheckoutPresenter checkoutPresenter = new CheckoutPresenter();
        checkoutPresenter.callback = this;
        ApiService apiService = ApiClient.getApiService();
        // The inner getVersion call with an empty header only builds a Request, from which
        // Utility.getAuthentication derives the real header; only the outer call is enqueued. The
        // location requests below follow the same pattern.
        apiService.getVersion(Utility.getAuthentication(apiService.getVersion("", 1).request()), 1)
                .enqueue(new VersionCallback(checkoutPresenter));

        // Restore the previously chosen location, if any
        LinkedHashMap<String, String> locationData = Utility.getLocationData(this);
        // Both restId and orderMode must be stored; otherwise the saved location counts as absent
        // and the timer path runs.
        if (locationData.containsKey("restId") && locationData.containsKey("orderMode")) {
            // Delivery, in any letter case, is checked by geofence; every other mode is checked by
            // branch location.
            if (locationData.get("orderMode").equalsIgnoreCase("Delivery")) {
                String restId = locationData.get("restId");
                String branchId = locationData.get("branchId");
                String geofence = locationData.get("geofenceId");
                // The stored cityName value is sent as the countryId argument.
                String countryId = locationData.get("cityName");
                ApiService geofenceService = ApiClient.getApiService();
                geofenceService.getRestaurantGeofence(Utility.getAuthentication(geofenceService.getRestaurantGeofence("", restId, branchId, geofence, countryId).request()), restId, branchId, geofence, countryId)
                        .enqueue(new GeofenceCallback(checkoutPresenter));
            } else {
                String restId = locationData.get("restId");
                String branchId = locationData.get("branchId");
                String countryId = locationData.get("cityName");
                ApiService locationService = ApiClient.getApiService();
                locationService.getRestaurantLocation(Utility.getAuthentication(locationService.getRestaurantLocation("", restId, branchId, countryId).request()), restId, branchId, countryId)
                        .enqueue(new LocationCallback(checkoutPresenter));
            }
        } else {
            // The task is not posted here: onResume posts it one second later and onPause cancels
            // it, so the setup screen opens only after the splash has stayed in the foreground for
            // a full second.
            delayHandler = new Handler();
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    openInitialActivity();
                }
            };
        }
    }

    public final void openInitialActivity() {
        startActivityForResult(new Intent(this, InitialActivity.class), Constant.INITIAL_ACTIVITY_INTENT);
    }

    @Override
    public void onPause() {
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedTask);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Utility.changeLocale(this);

        if (delayHandler != null) {
            delayHandler.postDelayed(delayedTask, 1000);
        }
        super.onResume();
    }

    @Override
    public void onApiResponse(int reqId, Object result) {
        switch (reqId) {
            case Constant.REQUEST_VERSION:
                try {
                    VersionResponse response = (VersionResponse) result;
                    // With status "200" the response is stored and ShowNotificationDialog is
                    // broadcast, which MainActivity handles only if its receiver is registered by
                    // then. Other statuses do nothing, and an exception such as a null status
                    // opens the setup screen.
                    if (response.getStatus().equalsIgnoreCase("200")) {
                        Global.VERSION_RESPONSE = (VersionResponse) result;
                        LocalBroadcaster.getInstance(Global.CONTEXT)
                                .sendBroadcast(new Intent("EVENT_UPDATE")
                                        .putExtra("EVENT", new AppEvent("ShowNotificationDialog")));
                    }
                } catch (Exception e) {
                    openInitialActivity();
                }
                break;

            // A failed request of any kind, version or location, opens the setup screen.
            case Constant.REQUEST_FAILED:
                try {
                    openInitialActivity();
                } catch (Exception e) {
                    openInitialActivity();
                }
                break;

            case Constant.REQUEST_GEOFENCE:
            // Both geofence request ids share one handler, and the first city in the answer
            // becomes the selected location.
            case Constant.REQUEST_RESTAURANT_GEOFENCE:
                try {
                    RestaurantGeofenceResponse response = (RestaurantGeofenceResponse) result;
                    if (response.getStatus().equalsIgnoreCase("200")) {
                        // The order mode comes from the saved location data, not from the
                        // response.
                        Global.ORDER_MODE = Utility.getLocationData(this).get("orderMode");
                        Global.SELECTED_LOCATION = response.getData().getCities().get(0);
                        // Delivery takes coordinates and branch id from the first geofence, other
                        // modes from the first branch; e.g. lat "25.2", lng "51.5" and id "7"
                        // become 25.2, 51.5 and 7. Empty lists or non-numeric strings throw and
                        // open the setup screen.
                        if (Global.ORDER_MODE.equalsIgnoreCase("Delivery")) {
                            Global.LATITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getGeofences().get(0).getLat());
                            Global.LONGITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getGeofences().get(0).getLng());
                            Global.REST_BRANCH_ID = Integer.parseInt(Global.SELECTED_LOCATION.getGeofences().get(0).getRest_brId());
                        } else {
                            Global.LATITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getLat());
                            Global.LONGITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getLng());
                            Global.REST_BRANCH_ID = Integer.parseInt(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getId());
                        }

                        Intent intent = new Intent(this, MainActivity.class);
                        if (null != getIntent().getBundleExtra("offer")) {
                            intent.putExtra("offer", getIntent().getBundleExtra("offer"));
                        }
                        startActivityForResult(intent, Constant.MAIN_ACTIVITY_INTENT);
                    } else {
                        // A non-200 status removes the saved location before falling back to the
                        // setup screen.
                        Utility.removeLocationData(this);
                        openInitialActivity();
                    }
                } catch (Exception e) {
                    openInitialActivity();
                }
                break;

            default:
        }
    }
}
