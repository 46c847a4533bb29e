package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;

// One code for both callers: LocationChangeFragment and SplashActivity handle 77.
public class GeofenceCallback extends ApiResultCallback<RestaurantGeofenceResponse> {

    public GeofenceCallback(CheckoutPresenter presenter) {
        super(presenter, 77);
    }
}
