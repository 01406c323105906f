/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest: the
 * requests whose settings are checked. The settings stand-in checks the GPS provider for them all.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
