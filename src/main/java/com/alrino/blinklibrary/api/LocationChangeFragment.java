/*
 * Lets the user pick an order mode (delivery, pick-up, dine-in or global), then a city and an area
 * or branch, from the restaurant's geofence data, and applies that choice app-wide. onCreateView
 * requests the geofences, and onApiResponse stores them in restaurantData and builds the mode
 * tabs. It also starts the location path: permission, then provider check, then the last or a
 * fresh position. selectCityForLocation then preselects the city and area whose geofence holds the
 * device. orderMode, restaurantData, selectedCity and selectedArea are shared by the tab, spinner
 * and click handlers. The select button writes the choice into Global and stored location data,
 * sends local update broadcasts and closes the screen.
 */
package com.alrino.blinklibrary.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.LanguageModel;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Fields are public and several helpers are static and take the fragment, so the spinner, settings
 * and location listener objects created here can read and change its state.
 */
public class LocationChangeFragment extends Fragment implements CheckoutPresenter.ApiCallback, View.OnClickListener, LanguageFragment.LocationSelectListener,
    LocationFragment.LocationFragmentListener {
    public LinearLayout mapButtonLayout;
    /**
     * Stays null until a geofence response with status "200" arrives. The map button returns early
     * while it is null, and the name and lookup helpers dereference it without a check.
     */
    public RestaurantGeofenceResponse.Data restaurantData;
    public SmartMaterialSpinner<String> citySpinner, areaSpinner;
    public KProgressHUD progressHud;
    public LanguageModel.Data currentLanguage;
    /**
     * Hold localized display names, not ids, and are matched case-insensitively against
     * Utility.getCurrentLanguageValue results. resetLocationSelection sets both to null, and the
     * select button refuses to proceed unless both are non-empty.
     */
    public String selectedCity, selectedArea;

    public TabLayout orderModeTabs;
    public LinearLayout orderModeLayout;
    public boolean fromMain;
    /**
     * Only assigned when the last known location is null and live updates have to be requested.
     */
    public LocationCallback locationCallback;

    public TextView languageText, detailText, locateOnMapText;
    /**
     * These lists are cleared and refilled in place, and the same instances are passed to the
     * spinners.
     */
    public ArrayList<String> cityList = new ArrayList<>();
    public ArrayList<String> areaList = new ArrayList<>();
    /**
     * Holds one of "Delivery", "Pick-Up", "Dine-In" or "Global", always compared with
     * equalsIgnoreCase. It decides which cities and areas the helpers return and which branch of
     * the select handler runs.
     */
    public String orderMode = "Delivery";
    public boolean locationFound = false;
    public static final int DEFAULT_INDEX = 0;//GIVE INDEX TO FIRST ITEM ON LOAD

    //constructor
    public LocationChangeFragment() {
        // The language list must already hold an entry at Utility.getLanguageIndex() when the
        // fragment is constructed.
        this.currentLanguage = Constant.languageList.get(Utility.getLanguageIndex());
    }

    /**
     * Sets the flag on the given fragment and hands the same value back.
     */
    public static boolean setLocationFound(LocationChangeFragment fragment, boolean found) {
        fragment.locationFound = found;
        return found;
    }

    /**
     * FROM_MAIN travels in the arguments bundle, so onCreateView can read it back after the
     * fragment is recreated.
     */
    public static LocationChangeFragment newInstance(boolean fromMain) {
        LocationChangeFragment fragment = new LocationChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_MAIN", fromMain);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen("Location Change");
        FbEvent.viewScreen("Location Change");
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        // Needs arguments set, as newInstance does. A fragment built with the bare constructor has
        // none, and getArguments() then returns null. A missing key reads as true.
        this.fromMain = getArguments().getBoolean("FROM_MAIN", true);
        // When not opened from the main flow, the user must finish a selection. The cancel button
        // is hidden, and onClick refuses cancel in this case as well.
        if (!fromMain) {
            view.findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
        }

        languageText = view.findViewById(R.id.text_language);
        citySpinner = view.findViewById(R.id.spinner_city);
        areaSpinner = view.findViewById(R.id.spinner_area);
        orderModeLayout = view.findViewById(R.id.layout_order_mode);
        orderModeTabs = view.findViewById(R.id.tab_order_mode);
        detailText = view.findViewById(R.id.text_detail);
        locateOnMapText = view.findViewById(R.id.locate_on_map);
        mapButtonLayout = view.findViewById(R.id.btn_map);

        languageText.setText(this.currentLanguage.getName_local());


        // Each listener gets this fragment so it can update the shared selection fields and
        // spinners.
        citySpinner.setOnItemSelectedListener(new CitySelectionListener(this));

        areaSpinner.setOnItemSelectedListener(new AreaSelectionListener(this));
        areaSpinner.setOnEmptySpinnerClickListener(new AreaEmptyClickListener(this));


        // The language row is made visible only when more than one language exists. Its click
        // handler is attached either way.
        if (Constant.languageList.size() > 1) {
            view.findViewById(R.id.layout_language).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.layout_language).setOnClickListener(this);
        view.findViewById(R.id.btn_select).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mapButtonLayout.setOnClickListener(this);

        // The HUD cannot be dismissed by the user. It stays up from here until an error branch,
        // resetLocationSelection or selectCityForLocation dismisses it.
        progressHud = KProgressHUD.create(getActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.please_wait))
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f);

        // The presenter reports back through its callback field. onApiResponse handles the failure
        // and geofence request ids.
        CheckoutPresenter checkoutPresenter = new CheckoutPresenter();
        checkoutPresenter.callback = this;
        int restId = Global.REST_ID;
        ApiService apiService = ApiClient.getApiService();
        // a call without authentication supplies the request the authentication is computed from
        apiService.getGeofences(Utility.getAuthentication(apiService.getGeofences("", restId).request()), restId)
            .enqueue(new GeofenceCallback(checkoutPresenter));
        // Shown after the request is queued; the response handling is what hides it again.
        progressHud.show();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled. RESULT_OK reads the device position, and any other
        // result leaves the spinners on the unselected city list.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                fetchLastLocation();
            } else {
                resetLocationSelection();
            }
        }
    }

    /**
     * Offline leads straight to the unselected state. Both fine and coarse permission must be
     * granted for the lookup to start; if either is missing, the method does nothing.
     */
    public final void fetchLastLocation() {
        if (!NetworkUtil.isConnected(getContext())) {
            resetLocationSelection();

        } else {
            if (PermissionHelper.check(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionHelper.check(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The success listener is called asynchronously, so by the time it runs,
                // setupOrderModeTabs has already filled the spinners for the first tab.
                LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // A known position is matched against the delivery geofences right
                            // away.
                            selectCityForLocation(LocationChangeFragment.this, location);
                        } else {
                            // With no cached position, a stream of fixes is requested instead.
                            // LocationUpdateCallback receives both the fragment and this client.
                            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                            // High accuracy, fixes every 1000 ms but no faster than every 500 ms,
                            // and delivery batched for at most 10000 ms.
                            LocationRequest locationRequest = LocationRequest.create();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            locationRequest.setInterval(1000);
                            locationRequest.setFastestInterval(500);
                            locationRequest.setMaxWaitTime(10000);

                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                            SettingsClient client = LocationServices.getSettingsClient(getActivity());
                            // The settings check is only started here; its outcome is not observed
                            // on this path.
                            client.checkLocationSettings(builder.build());


                            // Falls back to the unselected state only when neither permission is
                            // held; with either one, updates are requested.
                            if (PermissionHelper.check(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    PermissionHelper.check(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                resetLocationSelection();
                            } else {
                                locationCallback = new LocationUpdateCallback(LocationChangeFragment.this, fusedLocationProviderClient);

                                // Looper.myLooper() is the looper of the thread running this
                                // success listener, which is where the updates are delivered.
                                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the GPS and network providers first. Only when both are off does it ask the settings
     * client to show the enable dialog, with setAlwaysShow(true). Otherwise it goes straight to
     * fetchLastLocation.
     */
    public final void ensureLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;


        // A provider that throws on the query is treated as disabled, because the flag keeps its
        // false default.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gpsEnabled && !networkEnabled) {

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(500);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder = builder.setAlwaysShow(true);

            SettingsClient client = LocationServices.getSettingsClient(getActivity());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // Listeners registered with the activity are removed when that activity stops, so a
            // result that arrives after that is dropped.
            task.addOnSuccessListener(getActivity(), new SettingsSuccessListener(this));
            task.addOnFailureListener(getActivity(), new SettingsFailureListener(this));

        } else {
            fetchLastLocation();
        }
    }


    /**
     * Sends an "EVENT_UPDATE" intent whose AppEvent carries the single key and value "UpdateArea".
     * It goes through the application-wide Global.CONTEXT, not the fragment's context.
     */
    public final void broadcastAreaUpdate() {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("UpdateArea", "UpdateArea");
        Intent intent = new Intent("EVENT_UPDATE");
        intent.putExtra("EVENT", new AppEvent(data));
        LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(intent);
    }

    /**
     * Same action as the area broadcast, but the AppEvent map holds "LOCATION"; receivers tell the
     * two apart by key.
     */
    public final void broadcastLocationUpdate() {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("LOCATION", "LOCATION");
        Intent intent = new Intent("EVENT_UPDATE");
        intent.putExtra("EVENT", new AppEvent(data));
        LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(intent);
    }

    /**
     * Delivery is the one mode with a locate-on-map button and area, not branch, hints. The tab
     * listener calls resetLocationSelection after this to load the delivery cities.
     */
    public final void showDeliveryMode() {
        mapButtonLayout.setVisibility(View.VISIBLE);
        citySpinner.setHint(getString(R.string.select_your_city));
        citySpinner.setSearchHint(getString(R.string.select_your_city));
        citySpinner.setSearchHeaderText(getString(R.string.select_search_city));
        areaSpinner.setHint(getString(R.string.select_your_area));
        areaSpinner.setSearchHint(getString(R.string.select_your_area));
        areaSpinner.setSearchHeaderText(getString(R.string.select_search_area));
        locateOnMapText.setText(R.string.locate_on_map);
        detailText.setText(R.string.text_detail_delivery);
        // Pick-up and dine-in set their own values in the tab listener; this method is the only
        // place "Delivery" is set again after construction.
        orderMode = "Delivery";
    }

    @Override
    public void onClick(View buttonView) {
        int viewId = buttonView.getId();
        if (viewId == R.id.btn_cancel) {
            // Opened outside the main flow, cancel is refused with a toast, because the caller
            // needs a finished city and area.
            if (!fromMain) {
                Toast.makeText(getContext(), R.string.select_city_and_area_to_proceed, Toast.LENGTH_SHORT).show();
                return;
            } else {
                getActivity().onBackPressed();
            }
        } else if (viewId == R.id.layout_language) {
            //Opening language selection fragment
            LanguageFragment fragment = new LanguageFragment();
            // The language fragment reports back here only when not opened from the main flow;
            // otherwise no listener is set.
            if (!this.fromMain) {
                fragment.listener = this;
            }

            // Replacing the container and adding to the back stack lets back navigation return to
            // this screen.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("LocationSearchFragment");
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();
        } else if (viewId == R.id.btn_map) {
            // The map needs the geofence data, so the button does nothing until it has loaded.
            if (restaurantData == null) {
                return;
            }

            // Falls back to (0, 0) when no geofence or branch matches. branchId is only set in
            // pick-up and dine-in mode.
            LatLng coordinate = new LatLng(0, 0);
            String branchId = null;

            //EXTRACTING LATITUDE AND LONGITUDE
            if (orderMode.equalsIgnoreCase("Global")) {
                // The loop has no break, so when several global geofences share the selected
                // localized area name, the last one's coordinates win.
                for (RestaurantGeofenceResponse.Geofence geofence : restaurantData.getGlobal_branch().getBranch_geofences()) {
                    if (Utility.getCurrentLanguageValue(geofence.getArea_name()).equalsIgnoreCase(selectedArea)) {
                        coordinate = new LatLng(Double.parseDouble(geofence.getLat()), Double.parseDouble(geofence.getLng()));
                    }
                }
            } else {
                // Returns a trimmed copy of the matching city, or null when no city name matches.
                RestaurantGeofenceResponse.City selectedLocation = findCityWithArea(selectedCity, selectedArea);
                if (selectedLocation != null) {
                    if (orderMode.equalsIgnoreCase("Delivery")) {
                        // The trimmed copy holds only the selected geofence, so index 0 is the
                        // chosen area, or null while no area is chosen.
                        if (selectedLocation.getGeofences().get(0) != null)
                            coordinate = new LatLng(Double.parseDouble(selectedLocation.getGeofences().get(0).getLat()), Double.parseDouble(selectedLocation.getGeofences().get(0).getLng()));
                    } else {
                        // For pick-up and dine-in, index 0 is the matched branch or null. It
                        // supplies both the map position and the branch id.
                        if (selectedLocation.getRestaurant_branches().get(0) != null) {
                            coordinate = new LatLng(Double.parseDouble(selectedLocation.getRestaurant_branches().get(0).getLat()), Double.parseDouble(selectedLocation.getRestaurant_branches().get(0).getLng()));
                            branchId = selectedLocation.getRestaurant_branches().get(0).getId();
                        }
                    }
                }
            }

            // Pop animations are 0, so only entering and leaving use the top-slide animations.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.animate_open_top, R.anim.animator_close_top, 0, 0);
            LocationFragment fragment = new LocationFragment();
            Bundle bundle = new Bundle();
            // The whole geofence data set is passed on, so the map fragment can work without its
            // own request.
            bundle.putSerializable("DATA", restaurantData);
            bundle.putParcelable("LAT_LNG", coordinate);
            bundle.putBoolean("FROM_MAIN", fromMain);
            bundle.putString("BRANCH_ID", branchId);
            fragment.setArguments(bundle);
            // Setting the listener to this fragment routes the map fragment's
            // LocationFragmentListener callbacks back here.
            fragment.listener = this;
            fragmentTransaction.addToBackStack("LocationFragment");
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.commit();

        } else if (viewId == R.id.btn_select) {
            // Both names must be non-empty; null and "" both fail TextUtils.isEmpty.
            if (TextUtils.isEmpty(selectedCity) || TextUtils.isEmpty(selectedArea)) {
                Toast.makeText(getContext(), R.string.select_both_city_and_area, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Global mode matches the selected localized area name among the global branch
                // geofences. On the first match it takes that branch id, clears the cached branch,
                // menu and trending data, and removes the cart and the stored branch geofence.
                if (orderMode.equalsIgnoreCase("Global")) {
                    for (RestaurantGeofenceResponse.Geofence geofence : restaurantData.getGlobal_branch().getBranch_geofences()) {
                        if (selectedArea.equalsIgnoreCase(Utility.getCurrentLanguageValue(geofence.getArea_name()))) {
                            // A non-numeric rest_brId throws NumberFormatException out of the
                            // click handler, before any cache is cleared.
                            Global.REST_BRANCH_ID = Integer.parseInt(geofence.getRest_brId());
                            Global.SELECTED_LOCATION = null;
                            Global.GLOBAL_GEOFENCE = geofence;
                            Global.RESTAURANT = null;
                            Global.BRANCH_RESPONSE = new LinkedHashMap<>();
                            Global.MENU_RESPONSE = new ArrayList<>();
                            Global.TRENDING_RESPONSE = new ArrayList<>();
                            Utility.removeCartItems(getContext());
                            Utility.removeBranchGeofence(getContext());
                            break;
                        }
                    }

                    // Both broadcasts and the stored-data removal run even if no global geofence
                    // matched the area.
                    broadcastAreaUpdate();
                    broadcastLocationUpdate();
                    // Global mode keeps no stored location data, unlike the other modes, which
                    // call setLocationData.
                    Utility.removeLocationData(getContext());

                } else {
                    //SETTING ORDER MODE
                    if (orderMode.equalsIgnoreCase("Delivery")) {
                        // Global was handled above, so orderMode is one of these three here;
                        // ORDER_MODE is only written for them.
                        Global.ORDER_MODE = "Delivery";
                    } else if (orderMode.equalsIgnoreCase("Pick-Up")) {
                        Global.ORDER_MODE = "Pick-Up";
                    } else if (orderMode.equalsIgnoreCase("Dine-In")) {
                        Global.ORDER_MODE = "Dine-In";
                    }

                    //SETTING SELECTED LOCATION
                    Global.SELECTED_LOCATION = findCityWithArea(selectedCity, selectedArea);
                    // A null here means no city matched selectedCity; the screen stays open after
                    // the toast.
                    if (Global.SELECTED_LOCATION == null) {
                        Toast.makeText(getContext(), R.string.some_error_occurred, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // A city-based choice replaces any earlier global geofence.
                        Global.GLOBAL_GEOFENCE = null;
                        // Receives the trimmed copy, which holds only the chosen geofence or
                        // branch for this mode.
                        Utility.setBranchGeofence(Global.SELECTED_LOCATION, orderMode);
                        // Delivery reads from geofences. Index 0 is the one area findCityWithArea
                        // kept, and it is null when selectedArea matched none of the city's
                        // geofences.
                        if (orderMode.equalsIgnoreCase("Delivery")) {
                            // fails early on a malformed branch id
                            Integer.parseInt(Global.SELECTED_LOCATION.getGeofences().get(0).getRest_brId());
                            // Coordinates are stored as strings in the response. Any value
                            // Double.parseDouble rejects throws before REST_BRANCH_ID is changed.
                            Global.LATITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getGeofences().get(0).getLat());
                            Global.LONGITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getGeofences().get(0).getLng());
                            // The area event is sent before REST_BRANCH_ID is replaced and the
                            // location event after it. A reorder would change which branch id a
                            // synchronous receiver sees. The choice is then stored with the
                            // geofence id and the city name.
                            broadcastAreaUpdate();
                            Global.REST_BRANCH_ID = Integer.parseInt(Global.SELECTED_LOCATION.getGeofences().get(0).getRest_brId());
                            broadcastLocationUpdate();
                            //SETTING LOCATION DATA
                            Utility.setLocationData(getContext(), String.valueOf(Global.REST_ID), Global.SELECTED_LOCATION.getGeofences().get(0).getRest_brId(), Global.SELECTED_LOCATION.getGeofences().get(0).getGeofence_id(), Global.SELECTED_LOCATION.getName(), orderMode);
                            // Logs the city name with the raw, unlocalized area name value.
                            Analytics.changeLocation(Global.SELECTED_LOCATION.getName(), Global.SELECTED_LOCATION.getGeofences().get(0).getArea_name());
                        } else {
                            // fails early on a malformed branch id
                            Integer.parseInt(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getId());
                            // Pick-up and dine-in use the kept branch's own coordinates and id.
                            // Stored data gets a null geofence id, since no geofence applies.
                            Global.LATITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getLat());
                            Global.LONGITUDE = Double.parseDouble(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getLng());
                            broadcastAreaUpdate();
                            Global.REST_BRANCH_ID = Integer.parseInt(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getId());
                            broadcastLocationUpdate();
                            //SETTING LOCATION DATA
                            Utility.setLocationData(getContext(), String.valueOf(Global.REST_ID), Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getId(), null, Global.SELECTED_LOCATION.getName(), orderMode);
                            Analytics.changeLocation(Global.SELECTED_LOCATION.getName(), Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getArea_name());
                        }
                    }
                }

                // An activity opened for a result returns RESULT_OK and finishes. From the main
                // flow, the back press pops this fragment instead.
                if (!fromMain) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Handles only request code 99, the fine-location request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result arriving after the fragment has detached is ignored, because nothing here can
        // use a null context.
        if (getContext() == null) {
            return;
        }

        // Code 99 matches the permission request made in onApiResponse. An empty grantResults, as on
        // an interrupted request, counts as denied.
        if (requestCode == 99) {
            // Only one permission is requested, so grantResults[0] is its answer.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //IF GRANTED
                if (PermissionHelper.check(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Checks fine location again directly before moving on to the provider check.
                    ensureLocationEnabled();
                } else {
                    //Location fetching not possible
                    resetLocationSelection();
                }
            } else {
                //IF DENIED
                //Location fetching not possible
                resetLocationSelection();
            }
        }
    }

    /**
     * Responses are dropped once the fragment has no activity, since every branch needs it for
     * toasts or permission checks.
     */
    @Override
    public void onApiResponse(int reqId, Object responseObject) {
        if (getActivity() == null) {
            return;
        }
        switch (reqId) {
            // The failure payload is expected to be a String. Any other type fails the cast and
            // shows the generic CATCH_ERROR text instead. The HUD is dismissed in both cases.
            case Constant.REQUEST_FAILED:
                try {
                    progressHud.dismiss();
                    Toast.makeText(getActivity(), (String) responseObject, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    progressHud.dismiss();
                    Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                }

                break;

            // Any exception in this branch, including ones from location and tab setup, ends in a
            // dismissed HUD and the generic error toast.
            case Constant.REQUEST_RESTAURANT_GEOFENCE:
                try {
                    RestaurantGeofenceResponse response = (RestaurantGeofenceResponse) responseObject;
                    // Status is compared as the string "200", ignoring case.
                    if (response.getStatus().equalsIgnoreCase("200")) {
                        // Stored first because resetLocationSelection, the location path and
                        // setupOrderModeTabs all read it. Permission and location results come
                        // back asynchronously, so setupOrderModeTabs below, and the reset its
                        // first tab triggers, run before any location-based selection.
                        restaurantData = response.getData();

                        // Offline, the spinners get the unselected city list and no location is
                        // attempted.
                        if (!NetworkUtil.isConnected(getContext())) {
                            resetLocationSelection();

                        } else {
                            if (getActivity() != null) {
                                // Only fine location is requested here, with code 99.
                                // fetchLastLocation later also needs coarse location.
                                if (PermissionHelper.check(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    // When a rationale should be shown, meaning the user denied
                                    // before, no request is made and the spinners stay unselected.
                                    // A false value also covers "don't ask again"; the request
                                    // then returns denied, and onRequestPermissionsResult resets.
                                    if (!getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);

                                    } else {
                                        //Location unknown and location fetching not possible
                                        resetLocationSelection();
                                    }
                                } else {
                                    // Permission is already held, so the flow continues with the
                                    // provider check.
                                    ensureLocationEnabled();
                                }

                            }
                        }
                        //DRAW LAYOUTS ACCORDING TO TAB SELECTED
                        setupOrderModeTabs(restaurantData);

                    } else {
                        // A non-"200" status shows the server message in the current language.
                        progressHud.dismiss();
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(response.getMsg()), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    progressHud.dismiss();
                    Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    public final void setupOrderModeTabs(RestaurantGeofenceResponse.Data data) {
        //SETVISIBILITY FOR OPTIONS
        boolean haveDelivery = false;
        // Dine-in needs a branch with is_dinein "1". Pick-up needs a branch with delivery_type "1"
        // or "2". Delivery needs a city with at least one geofence. Global needs a global branch
        // with at least one geofence.
        boolean havePickUp = false;
        boolean haveDineIn = false;
        boolean haveGlobal = false;

        // Both loops stop early once dine-in and pick-up are both found.
        ArrayList<RestaurantGeofenceResponse.City> allCities = data.getCities();
        if (data.getGlobal_branch() != null && data.getGlobal_branch().getBranch_geofences().size() > 0) {
            haveGlobal = true;
        }
        for (RestaurantGeofenceResponse.City city : allCities) {
            for (RestaurantGeofenceResponse.RestaurantBranch restaurantBranch : city.getRestaurant_branches()) {
                if (restaurantBranch.getIs_dinein().equalsIgnoreCase("1")) {
                    haveDineIn = true;
                }
                if (restaurantBranch.getDelivery_type().equalsIgnoreCase("1") || restaurantBranch.getDelivery_type().equalsIgnoreCase("2")) {
                    havePickUp = true;
                }
                if (haveDineIn && havePickUp) {
                    break;
                }
            }
            if (haveDineIn && havePickUp) {
                break;
            }
        }

        //LOOP TO CHECK FOR DELIVERY OPTION
        for (RestaurantGeofenceResponse.City city : allCities) {
            if (city.getGeofences().size() > 0) {
                haveDelivery = true;
                break;
            }
        }

        // With delivery as the only mode, the tab row is hidden, no tab listener fires and
        // orderMode keeps its initial "Delivery".
        if (havePickUp || haveDineIn || haveGlobal) {
            //SETTING DATA FOR TAB LAYOUT
            LinearLayout tabStrip = ((LinearLayout) orderModeTabs.getChildAt(0));
            tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xffe9e9e9);
            drawable.setSize(Utility.getValueOfPixel(getContext(), 1), Utility.getValueOfPixel(getContext(), 1));
            tabStrip.setDividerDrawable(drawable);
            // A non-empty custom label from the restaurant replaces the default string. These same
            // strings become the tab tags, so the listener matches tabs by them.
            String deliveryText = !TextUtils.isEmpty(restaurantData.getRestaurant().getInstant_delivery_label()) ? Utility.getCurrentLanguageValue(restaurantData.getRestaurant().getInstant_delivery_label()) : getString(R.string.delivery);
            String globalDeliveryText = !TextUtils.isEmpty(restaurantData.getRestaurant().getGlobal_delivery_label()) ? Utility.getCurrentLanguageValue(restaurantData.getRestaurant().getGlobal_delivery_label()) : getString(R.string.global);
            //ADDING TABS ACCORDINGLY
            if (haveDelivery) {
                // Tabs are added in the order delivery, pick-up, dine-in, global, so index 0 is
                // the first mode this restaurant offers.
                orderModeTabs.addTab(createTab(orderModeTabs, deliveryText));
            }
            if (havePickUp) {
                orderModeTabs.addTab(createTab(orderModeTabs, getString(R.string.pick_up)));
            }
            if (haveDineIn) {
                orderModeTabs.addTab(createTab(orderModeTabs, getString(R.string.dine_in)));
            }
            if (haveGlobal) {
                orderModeTabs.addTab(createTab(orderModeTabs, globalDeliveryText));
            }

            orderModeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tabs are matched by title in this order. If the custom delivery label equals
                    // the pick-up string, for example, both tabs run the delivery branch.
                    if (isTabSelected(LocationChangeFragment.this, tab, deliveryText)) {
                        //CALL SETTING FOR DELIVERY
                        showDeliveryMode();
                    } else if (isTabSelected(LocationChangeFragment.this, tab, getString(R.string.pick_up))) {
                        //CALL SETTING FOR PICKUP
                        mapButtonLayout.setVisibility(View.INVISIBLE);
                        // Pick-up and dine-in hide the map button and ask for a branch rather than
                        // an area. They differ only in the detail text and the orderMode value.
                        citySpinner.setHint(getString(R.string.select_your_city));
                        citySpinner.setSearchHint(getString(R.string.select_your_city));
                        citySpinner.setSearchHeaderText(getString(R.string.select_search_city));
                        areaSpinner.setHint(getString(R.string.select_your_branch));
                        areaSpinner.setSearchHint(getString(R.string.select_your_branch));
                        areaSpinner.setSearchHeaderText(getString(R.string.select_search_branch));
                        locateOnMapText.setText(R.string.see_on_map);
                        detailText.setText(R.string.text_detail_pick_up);
                        orderMode = "Pick-Up";
                    } else if (isTabSelected(LocationChangeFragment.this, tab, getString(R.string.dine_in))) {
                        //CALL SETTING FOR DINEIN
                        mapButtonLayout.setVisibility(View.INVISIBLE);
                        citySpinner.setHint(getString(R.string.select_your_city));
                        citySpinner.setSearchHint(getString(R.string.select_your_city));
                        citySpinner.setSearchHeaderText(getString(R.string.select_search_city));
                        areaSpinner.setHint(getString(R.string.select_your_branch));
                        areaSpinner.setSearchHint(getString(R.string.select_your_branch));
                        areaSpinner.setSearchHeaderText(getString(R.string.select_search_branch));
                        locateOnMapText.setText(R.string.see_on_map);
                        detailText.setText(R.string.text_detail_dine_in);
                        orderMode = "Dine-In";
                    } else if (isTabSelected(LocationChangeFragment.this, tab, globalDeliveryText)) {
                        //CALL SETTING FOR GLOBAL DELIVERY
                        mapButtonLayout.setVisibility(View.VISIBLE);
                        citySpinner.setHint(getString(R.string.select_your_country));
                        citySpinner.setSearchHint(getString(R.string.select_your_country));
                        citySpinner.setSearchHeaderText(getString(R.string.select_your_country));
                        areaSpinner.setHint(getString(R.string.select_your_city));
                        areaSpinner.setSearchHint(getString(R.string.select_your_city));
                        areaSpinner.setSearchHeaderText(getString(R.string.select_search_city));
                        locateOnMapText.setText(R.string.locate_on_map);
                        detailText.setText(R.string.text_detail_delivery);
                        orderMode = "Global";
                    }

                    //RESETTING LOCATION FOR NEW OPTION
                    resetLocationSelection();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // addTab already marked the first tab selected, before this listener existed, so
            // selecting it again would only count as a reselection. selectTab(null) clears the
            // selection first, so the call below fires onTabSelected, which sets orderMode and
            // fills the city list.
            if (orderModeTabs.getTabCount() > 0) {
                //SELECTING FIRST TAB
                orderModeTabs.selectTab(null);
                orderModeTabs.selectTab(orderModeTabs.getTabAt(DEFAULT_INDEX));
            }
        } else {
            // No pick-up, dine-in or global mode exists, so the tab row is hidden and delivery
            // stays in force.
            orderModeLayout.setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * Refills the city spinner for the current orderMode, empties the area spinner and clears both
     * selections. It also ends any loading state. restaurantData must be loaded first.
     */
    public final void resetLocationSelection() {
        cityList.clear();
        cityList.addAll(getCityNames(restaurantData));
        citySpinner.setItem(cityList);
        areaSpinner.setItem(new ArrayList<String>());
        selectedCity = null;
        selectedArea = null;

        // Dismissing here closes the HUD on every path that ends without a location match.
        progressHud.dismiss();
    }

    /**
     * Lists the localized city names offered in the current mode; an unrecognised mode gives an
     * empty list.
     */
    public final ArrayList<String> getCityNames(RestaurantGeofenceResponse.Data data) {
        ArrayList<RestaurantGeofenceResponse.City> allCities = data.getCities();
        ArrayList<String> cities = new ArrayList<>();

        // Global has exactly one entry, the global branch's city. For example, Pick-Up with cities
        // A (branch types "0","2") and B (type "0") gives just [A].
        if (orderMode.equalsIgnoreCase("Global")) {
            if (data.getGlobal_branch() != null) {
                cities.add(Utility.getCurrentLanguageValue(data.getGlobal_branch().getCity().getName()));
            }

        } else if (orderMode.equalsIgnoreCase("Pick-Up")) {
            // The inner break adds each city at most once, however many of its branches qualify.
            for (RestaurantGeofenceResponse.City city : allCities) {
                for (RestaurantGeofenceResponse.RestaurantBranch branch : city.getRestaurant_branches()) {
                    if (branch.getDelivery_type().equalsIgnoreCase("1") || branch.getDelivery_type().equalsIgnoreCase("2")) {
                        cities.add(Utility.getCurrentLanguageValue(city.getName()));
                        break;
                    }
                }
            }

        } else if (orderMode.equalsIgnoreCase("Dine-In")) {
            for (RestaurantGeofenceResponse.City city : allCities) {
                for (RestaurantGeofenceResponse.RestaurantBranch branch : city.getRestaurant_branches()) {
                    if (branch.getIs_dinein().equalsIgnoreCase("1")) {
                        cities.add(Utility.getCurrentLanguageValue(city.getName()));
                        break;
                    }
                }
            }

        } else if (orderMode.equalsIgnoreCase("Delivery")) {
            // Delivery lists every city with at least one geofence, whatever its branches are.
            for (RestaurantGeofenceResponse.City city : allCities) {
                if (city.getGeofences().size() > 0) {
                    cities.add(Utility.getCurrentLanguageValue(city.getName()));
                }
            }
        }

        return cities;
    }

    /**
     * Global ignores cityName and lists every global geofence area. The other modes use only the
     * first city whose localized name matches cityName, ignoring case, and return an empty list
     * when none does. Names are not de-duplicated.
     */
    public final ArrayList<String> getAreaNames(String cityName) {
        ArrayList<String> areas = new ArrayList<>();

        if (orderMode.equalsIgnoreCase("Global")) {
            for (RestaurantGeofenceResponse.Geofence geofence : restaurantData.getGlobal_branch().getBranch_geofences()) {
                areas.add(Utility.getCurrentLanguageValue(geofence.getArea_name()));
            }
        } else {
            if (orderMode.equalsIgnoreCase("Pick-Up")) {
                // Pick-up lists the area names of branches with delivery_type "1" or "2"; dine-in,
                // further down, those with is_dinein "1".
                for (RestaurantGeofenceResponse.City city : restaurantData.getCities()) {
                    if (Utility.getCurrentLanguageValue(city.getName()).equalsIgnoreCase(cityName)) {
                        for (RestaurantGeofenceResponse.RestaurantBranch branch : city.getRestaurant_branches()) {
                            if (branch.getDelivery_type().equalsIgnoreCase("1") || branch.getDelivery_type().equalsIgnoreCase("2")) {
                                areas.add(Utility.getCurrentLanguageValue(branch.getArea_name()));
                            }
                        }
                        break;
                    }
                }

            } else if (orderMode.equalsIgnoreCase("Dine-In")) {
                for (RestaurantGeofenceResponse.City city : restaurantData.getCities()) {
                    if (Utility.getCurrentLanguageValue(city.getName()).equalsIgnoreCase(cityName)) {
                        for (RestaurantGeofenceResponse.RestaurantBranch branch : city.getRestaurant_branches()) {
                            if (branch.getIs_dinein().equalsIgnoreCase("1")) {
                                areas.add(Utility.getCurrentLanguageValue(branch.getArea_name()));
                            }
                        }
                        break;
                    }
                }

            } else if (orderMode.equalsIgnoreCase("Delivery")) {
                // Delivery lists geofence area names, not branch names.
                for (RestaurantGeofenceResponse.City city : restaurantData.getCities()) {
                    if (Utility.getCurrentLanguageValue(city.getName()).equalsIgnoreCase(cityName)) {
                        for (RestaurantGeofenceResponse.Geofence geofence : city.getGeofences()) {
                            areas.add(Utility.getCurrentLanguageValue(geofence.getArea_name()));
                        }
                        break;
                    }
                }
            }
        }

        return areas;
    }

    /**
     * Returns a copy of the first city whose localized name matches, trimmed to the one chosen
     * item. For Delivery that is the geofence whose area matches, and the branches are emptied.
     * For the other modes it is the matching branch, and the geofences are emptied. Global always
     * gives null.
     */
    public final RestaurantGeofenceResponse.City findCityWithArea(String cityName, String areaName) {
        if (orderMode.equalsIgnoreCase("Global")) {
            return null;
        }

        // Stays null when no city name matches. A matched city whose area is not found still comes
        // back, holding a single null entry.
        RestaurantGeofenceResponse.City city = null;
        if (orderMode.equalsIgnoreCase("Delivery")) {
            for (RestaurantGeofenceResponse.City mainCity : restaurantData.getCities()) {
                if (Utility.getCurrentLanguageValue(mainCity.getName()).equalsIgnoreCase(cityName)) {
                    // A Gson round trip makes a deep copy, so the clearing below leaves
                    // restaurantData untouched.
                    String cityData = new Gson().toJson(mainCity);
                    city = new Gson().fromJson(cityData, RestaurantGeofenceResponse.City.class);
                    // The index is the city's position in the original list. Example: cities [X,
                    // Y, Z] with Y matched gives index 1.
                    city.setIndex(restaurantData.getCities().indexOf(mainCity));
                    RestaurantGeofenceResponse.Geofence geofence = null;
                    // The geofence index is taken from the copy before it is cleared. Example:
                    // areas [A, B, C] with "b" selected keep only B, with index 1.
                    for (RestaurantGeofenceResponse.Geofence gf : city.getGeofences()) {
                        if (Utility.getCurrentLanguageValue(gf.getArea_name()).equalsIgnoreCase(areaName)) {
                            gf.setIndex(city.getGeofences().indexOf(gf));
                            geofence = gf;
                            break;
                        }
                    }

                    // After this the list always has exactly one element, which callers read as
                    // get(0).
                    city.getGeofences().clear();
                    city.getGeofences().add(geofence);
                    city.getRestaurant_branches().clear();
                    break;
                }
            }
        } else {
            // Pick-up and dine-in look among all branches of the city by area name, without
            // rechecking delivery_type or is_dinein.
            for (RestaurantGeofenceResponse.City mainCity : restaurantData.getCities()) {
                if (Utility.getCurrentLanguageValue(mainCity.getName()).equalsIgnoreCase(cityName)) {
                    String cityData = new Gson().toJson(mainCity);
                    city = new Gson().fromJson(cityData, RestaurantGeofenceResponse.City.class);
                    city.setIndex(restaurantData.getCities().indexOf(mainCity));
                    RestaurantGeofenceResponse.RestaurantBranch restaurantBranch = null;
                    for (RestaurantGeofenceResponse.RestaurantBranch branch : city.getRestaurant_branches()) {
                        if (Utility.getCurrentLanguageValue(branch.getArea_name()).equalsIgnoreCase(areaName)) {
                            branch.setIndex(city.getRestaurant_branches().indexOf(branch));
                            restaurantBranch = branch;
                            break;
                        }
                    }
                    // Same trimming as for delivery, applied to the branch list instead.
                    city.getRestaurant_branches().clear();
                    city.getRestaurant_branches().add(restaurantBranch);
                    city.getGeofences().clear();
                    break;
                }
            }
        }

        return city;
    }

    /**
     * Static helper that takes the fragment. It walks every city's delivery geofences, whatever
     * orderMode is, and on the first polygon containing the position fills both spinners for the
     * current mode. With no hit, it resets to the unselected state.
     */
    public static void selectCityForLocation(LocationChangeFragment fragment, Location location) {
        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // The flag is cleared first, so a match from an earlier call cannot carry over.
        setLocationFound(fragment, false);

        for (RestaurantGeofenceResponse.City city : fragment.restaurantData.getCities()) {
            for (RestaurantGeofenceResponse.Geofence geofence : city.getGeofences()) {
                // The final true treats polygon edges as geodesic segments.
                if (PolyUtil.containsLocation(currentLocation, geofence.getGeoFence(), true)) {
                    fragment.locationFound = true;
                    fragment.cityList.clear();
                    fragment.cityList.addAll(fragment.getCityNames(fragment.restaurantData));
                    // The city list is rebuilt for the current mode, and the match is then looked
                    // up by name in that filtered list.
                    fragment.citySpinner.setItem(fragment.cityList);
                    // Selection goes by name in the filtered lists the spinners hold.
                    if (fragment.cityList.contains(Utility.getCurrentLanguageValue(city.getName()))) {
                        // The spinner index comes from the filtered list. If the matched city is
                        // third in getCityNames' result, index 2 is selected.
                        fragment.citySpinner.setSelection(fragment.cityList.indexOf(Utility.getCurrentLanguageValue(city.getName())));
                    }
                    // selectedCity is set even when the city is missing from the current mode's
                    // list. selectedArea is not assigned in this method.
                    fragment.selectedCity = Utility.getCurrentLanguageValue(city.getName());

                    fragment.areaList.clear();
                    fragment.areaList.addAll(fragment.getAreaNames(fragment.selectedCity));
                    fragment.areaSpinner.setItem(fragment.areaList);

                    // The area is selected only if its localized name is in the mode's area list,
                    // which in pick-up and dine-in holds branch names.
                    if (fragment.areaList.contains(Utility.getCurrentLanguageValue(geofence.getArea_name()))) {
                        fragment.areaSpinner.setSelection(fragment.areaList.indexOf(Utility.getCurrentLanguageValue(geofence.getArea_name())));
                    }
                    break;
                }
            }
            // Stops at the first geofence that holds the position.
            if (fragment.locationFound) {
                break;
            }
        }


        // Falls back to an unselected state when no geofence holds it.
        if (!fragment.locationFound) {
            //ELSE SET TO DEFAULT
            fragment.resetLocationSelection();
        }
        // Dismissed here on both the match and the no-match path.
        fragment.progressHud.dismiss();
    }

    /**
     * The title doubles as the tab's tag, which isTabSelected compares against.
     */
    public final TabLayout.Tab createTab(TabLayout tabHost, String title) {
        TabLayout.Tab tab = tabHost.newTab();
        tab.setText(title);
        tab.setTag(title);
        return tab;
    }

    /**
     * The tag is compared with equals, so the title must match exactly, case included; a tab with
     * no tag never matches.
     */
    public static boolean isTabSelected(LocationChangeFragment fragment, TabLayout.Tab tab, Object tag) {
        return tab.getTag() != null && tab.getTag().equals(tag);
    }


}
