/*
 * Ties the restaurant geofence call's RestaurantGeofenceResponse to a presenter under
 * Constant.REQUEST_RESTAURANT_GEOFENCE, a different code from LocationCallback's
 * Constant.REQUEST_GEOFENCE.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.utilities.Constant;

// One code for both callers: LocationChangeFragment and SplashActivity handle 77.
public class GeofenceCallback extends ApiResultCallback<RestaurantGeofenceResponse> {

    public GeofenceCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_RESTAURANT_GEOFENCE);
    }
}
