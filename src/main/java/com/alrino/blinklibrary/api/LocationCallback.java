/*
 * Ties the geofence call's RestaurantGeofenceResponse to a presenter under the request code
 * Constant.REQUEST_GEOFENCE.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.utilities.Constant;

public class LocationCallback extends ApiResultCallback<RestaurantGeofenceResponse> {

    public LocationCallback(CheckoutPresenter presenter) {
        super(presenter, Constant.REQUEST_GEOFENCE);
    }
}
