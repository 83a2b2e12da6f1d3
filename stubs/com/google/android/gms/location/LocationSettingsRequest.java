// Stand-in for Google Play services' LocationSettingsRequest: the location requests whose
// settings are to be checked. The stand-in's check only asks whether GPS is on, so the requests
// are not kept.
package com.google.android.gms.location;

import java.util.Collection;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            return this;
        }

        /**
         * Ignored here; Play services uses it for the resolution dialog.
         */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
