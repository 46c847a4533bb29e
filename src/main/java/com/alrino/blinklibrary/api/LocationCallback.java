package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;

public class LocationCallback extends ApiResultCallback<RestaurantGeofenceResponse> {

    public LocationCallback(CheckoutPresenter presenter) {
        super(presenter, 65);
    }
}
