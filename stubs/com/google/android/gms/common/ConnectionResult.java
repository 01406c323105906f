/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: why a client
 * could not connect. Play services works only through its app on a phone, which no machine here has.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
