// Stand-in for Play services' com.google.android.gms.location.LocationSettingsRequest (a host service this machine lacks).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    public final List<LocationRequest> requests = new ArrayList<>();
    public boolean alwaysShow;

    /**
     * Lacks addAllLocationRequests and setNeedBle, which the Play services builder has.
     */
    public static class Builder {
        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest locationRequest) {
            request.requests.add(locationRequest);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            request.alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
