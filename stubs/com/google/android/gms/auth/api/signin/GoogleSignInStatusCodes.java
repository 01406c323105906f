/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Unlike Play services' class, which extends CommonStatusCodes, only these two codes are defined.
 */
public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
