/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often
 * fixes are wanted. The fused location stand-in runs on the GPS provider at the request's interval.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
