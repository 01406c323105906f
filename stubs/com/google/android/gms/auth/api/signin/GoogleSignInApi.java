/*
 * Stand-in for Google Play services' sign-in API (the object behind Auth.GoogleSignInApi). Google
 * sign-in is not rebuilt: the account comes from the sign-in screen's answer, an activity result
 * whose string extras "id", "email" and "idToken" describe it, and is kept while the process lives.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignInAccount account;

    public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        Status status = new Status(account != null ? 0 : GoogleSignInStatusCodes.SIGN_IN_REQUIRED);
        return new OptionalPendingResult<>(new GoogleSignInResult(account, status));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public synchronized PendingResult<Status> signOut(GoogleApiClient client) {
        account = null;
        return new PendingResult<>(new Status(0));
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("idToken"));
        return new GoogleSignInResult(account, new Status(0));
    }
}
