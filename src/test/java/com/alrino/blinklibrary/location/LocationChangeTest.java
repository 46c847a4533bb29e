/*
 * Tests the location picker shown by `InitialActivity`, and the guest address screen, against the
 * stub server's geofence data. `open` builds the activity, optionally plants a last known GPS fix
 * before the activity starts, and waits until the picker has its restaurant data. Tests then
 * choose a city and area through the fragment's spinners and click buttons, checking what is saved
 * to `Global`, to preferences, the broadcasts sent and the activity result. `await` keeps the main
 * looper running while replies arrive.
 */
package com.alrino.blinklibrary.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.InitialActivity;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.activities.SplashActivity;
import com.alrino.blinklibrary.api.AddressListFragment2;
import com.alrino.blinklibrary.api.AppEvent;
import com.alrino.blinklibrary.api.LanguageFragment;
import com.alrino.blinklibrary.api.LocalBroadcaster;
import com.alrino.blinklibrary.api.LocationChangeFragment;
import com.alrino.blinklibrary.api.LocationFragment;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationChangeTest {
    private InitialActivity activity;
    private LocationChangeFragment fragment;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Removes any saved location, so the picker opens as on a first run.
        Utility.removeLocationData(RuntimeEnvironment.getApplication());
        Global.SELECTED_LOCATION = null;
    }

    /**
     * Alternates flushing the main looper and sleeping 50 ms, at most 100 times (about 5 s). It
     * always flushes once more at the end, so work posted just as the condition became true has
     * run before the caller asserts.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Location devicePosition) throws InterruptedException {
        // the picker asks for the geofences once started, and the stub answers at once
        ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class).create();
        activity = controller.get();
        if (devicePosition != null) {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, devicePosition);
        }
        controller.start().postCreate(null).resume().visible();
        fragment = (LocationChangeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The picker's data comes from the stub; nothing on it can be chosen before
        // `restaurantData` is set.
        await(() -> fragment.restaurantData != null);
    }

    private static Location position(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void choose(int city, int area) {
        fragment.citySpinner.setSelection(city);
        // A negative area leaves the area spinner alone, to test a city chosen without an area.
        if (area >= 0) fragment.areaSpinner.setSelection(area);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Flushes the looper so the click's effects, such as fragment changes or finishing, are
        // done before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void loadsOrderModesWithTheFirstModeSetUp() throws Exception {
        open(null);
        TabLayout tabs = activity.findViewById(R.id.tab_order_mode);
        // The stub has four order modes; the cancel button stays invisible when no location is
        // saved yet.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Instant delivery", tabs.getTabAt(0).getText());
        assertEquals("Nationwide delivery", tabs.getTabAt(3).getText());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_cancel).getVisibility());
        // the first tab is set up on open: Delivery cities listed, its detail text shown
        assertEquals("Delivery", fragment.orderMode);
        assertEquals(activity.getString(R.string.text_detail_delivery), fragment.detailText.getText().toString());
        assertEquals(Arrays.asList("Karachi", "Lahore"), fragment.cityList);

        tabs.getTabAt(2).select();
        assertEquals("Dine-In", fragment.orderMode);
        // Dine-In lists only Karachi and hides the map button.
        assertEquals(Arrays.asList("Karachi"), fragment.cityList);
        assertEquals(View.INVISIBLE, fragment.mapButtonLayout.getVisibility());
    }

    @Test
    public void choosingACityFillsAreasAndConfirmingSavesAndBroadcasts() throws Exception {
        open(null);
        ArrayList<String> events = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the keys of each event's data map, in the order they arrive.
                events.addAll(((AppEvent) intent.getSerializableExtra("EVENT")).data.keySet());
            }
        };
        LocalBroadcaster.getInstance(activity).registerReceiver(receiver, new IntentFilter("EVENT_UPDATE"));

        choose(0, -1);
        assertEquals(Arrays.asList("Clifton", "DHA"), fragment.areaList);
        fragment.areaSpinner.setSelection(1);
        click(R.id.btn_select);

        assertEquals("Karachi", Utility.getCurrentLanguageValue(Global.SELECTED_LOCATION.getName()));
        assertEquals("Delivery", Global.ORDER_MODE);
        // DHA, the second Karachi area, gives branch 101, latitude 24.795 and geofence 202; mode
        // and geofence are also saved to preferences.
        assertEquals(101, Global.REST_BRANCH_ID);
        assertEquals(24.795, Global.LATITUDE, 1e-9);
        assertEquals("202", Utility.getLocationData(activity).get("geofenceId"));
        assertEquals("Delivery", Utility.getLocationData(activity).get("orderMode"));
        // Confirming sends `UpdateArea` first and `LOCATION` second, then finishes with
        // `RESULT_OK`.
        assertEquals(Arrays.asList("UpdateArea", "LOCATION"), events);
        LocalBroadcaster.getInstance(activity).unregisterReceiver(receiver);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingWithoutAnAreaShowsItsMessage() throws Exception {
        open(null);
        // Lahore is chosen without an area; confirming shows a toast, keeps the picker open and
        // saves nothing.
        choose(1, -1);
        click(R.id.btn_select);
        assertEquals(activity.getString(R.string.select_both_city_and_area), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(Global.SELECTED_LOCATION);
    }

    @Test
    public void devicePositionSelectsItsCityAndArea() throws Exception {
        // With both location permissions granted, the planted fix at 31.51, 74.34 makes the picker
        // choose Lahore and Gulberg by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // inside Gulberg, in the second city of the data
        open(position(31.51, 74.34));
        await(() -> fragment.selectedArea != null);
        assertEquals("Lahore", fragment.selectedCity);
        assertEquals("Gulberg", fragment.selectedArea);
        assertEquals("Gulberg", fragment.areaSpinner.getText().toString());

        // a city without delivery areas ahead of it is not in the spinner's list
        fragment.restaurantData.getCities().get(0).getGeofences().clear();
        // Runs the position matching again on the changed data; Karachi has no geofences left, so
        // only Lahore is listed and shown.
        LocationChangeFragment.selectCityForLocation(fragment, position(31.51, 74.34));
        assertEquals(Arrays.asList("Lahore"), fragment.cityList);
        assertEquals("Lahore", fragment.citySpinner.getText().toString());
    }

    @Test
    public void refusedPermissionResetsTheSelection() throws Exception {
        open(null);
        // Opening the picker asks for fine location. A denial after a manual choice of Karachi,
        // Clifton clears the chosen city and area and lists all cities again.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        choose(0, 0);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.selectedCity);
        assertNull(fragment.selectedArea);
        assertEquals(Arrays.asList("Karachi", "Lahore"), fragment.cityList);
    }

    @Test
    public void mapButtonShowsTheAreaAndLanguageRowOpensLanguages() throws Exception {
        open(null);
        // before an area is chosen the map opens at the default point, also for Nationwide delivery
        choose(0, -1);
        click(R.id.btn_map);
        // With no area chosen the map opens at 0, 0, and the same holds after switching to the
        // fourth mode.
        assertEquals(new LatLng(0, 0), top().getArguments().getParcelable("LAT_LNG"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        TabLayout tabs = activity.findViewById(R.id.tab_order_mode);
        // Popping the map fragment brings the picker's view back, so the tabs are waited for
        // before one is selected.
        await(() -> tabs.getTabCount() == 4);
        tabs.getTabAt(3).select();
        click(R.id.btn_map);
        assertEquals(new LatLng(0, 0), top().getArguments().getParcelable("LAT_LNG"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(() -> tabs.getTabCount() == 4);
        tabs.getTabAt(0).select();

        choose(0, 1);
        click(R.id.btn_map);
        LocationFragment map = (LocationFragment) top();
        // With DHA chosen the map gets 24.795, 67.065 as its argument and the camera starts there.
        assertEquals(new LatLng(24.795, 67.065), map.getArguments().getParcelable("LAT_LNG"));
        assertEquals(new LatLng(24.795, 67.065), map.map.getCameraPosition().target);
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_language).getVisibility());
        click(R.id.layout_language);
        assertTrue(top() instanceof LanguageFragment);
    }

    @Test
    public void firstRunPicksALocationThenOpensMain() {
        // With no saved location the splash opens `InitialActivity` for a result with request code
        // 62039. An OK result from it then starts `MainActivity` with request code 62038.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowActivity.IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(InitialActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(62039, picker.requestCode);

        shadowOf(splash).receiveResult(picker.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult main = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertEquals(62038, main.requestCode);
    }

    @Test
    public void guestAddressTakesTheMapPointAndNeedsAHouse() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The camera starts at `Global.LATITUDE`/`LONGITUDE`, which differs on purpose from the
        // device fix planted below.
        Global.LATITUDE = 24.80;
        Global.LONGITUDE = 67.03;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(24.81, 67.02));
        ArrayList<AddressData> received = new ArrayList<>();
        AddressListFragment2 screen = new AddressListFragment2();
        // The listener receives the submitted addresses, so an empty list means nothing was
        // submitted.
        screen.listener = received::addAll;
        host.getSupportFragmentManager().beginTransaction().addToBackStack("AddressListFragment").replace(android.R.id.content, screen).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(24.80, 67.03), screen.map.getCameraPosition().target);

        // the map's my-location button moves the camera to the device
        screen.map.clickMyLocationButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(24.81, 67.02), screen.map.getCameraPosition().target);

        // Submitting with an empty house field sets an error on it and calls no listener.
        host.findViewById(R.id.btn_submit).performClick();
        assertEquals(host.getString(R.string.field_cannot_be_left_empty), ((EditText) host.findViewById(R.id.text_house)).getError());
        assertTrue(received.isEmpty());
        ((EditText) host.findViewById(R.id.text_house)).setText("B-7");
        host.findViewById(R.id.btn_submit).performClick();
        // A guest address gets id "0" and takes its latitude from the map point the my-location
        // button moved to (24.81), not from the starting camera.
        assertEquals("0", received.get(0).getId());
        assertEquals("B-7", received.get(0).getHouse_num());
        assertEquals("24.81", received.get(0).getLat());
    }
}
