/*
 * Signs the user in to Google, asking for an ID token and email, and passes the outcome to a Unity
 * object. The constructor builds and connects a GoogleApiClient, then tries a silent sign-in at
 * once. startSignIn opens the interactive sign-in activity instead. Every result goes through
 * handleSignInResult, which updates the cached signInAccount that getAuthToken and getEmail read.
 * If init has named a target, it also sends "cancelled:id,idToken" to that target.
 */
package net.quamefen.DraconiusGOPlugin.service;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

import net.quamefen.DraconiusGOPlugin.PlayerActivity;

public class GoogleAuthManager implements GoogleApiClient.OnConnectionFailedListener {

    public static final String BACKEND_CLIENT_ID_WEB = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Request code that tags the activity started in startSignIn, so its result can be told apart
     * from other activity results.
     */
    public static final int RC_SIGN_IN = 666;

    private PlayerActivity context;
    private GoogleApiClient googleApiClient;
    private GoogleSignInAccount signInAccount;
    private Intent signInIntent;
    private String callbackGameObject;
    private String method;

    public GoogleAuthManager(PlayerActivity context) {
        this.context = context;
        // Without requestIdToken, getIdToken would have nothing to return, and the string built in
        // getAuthToken depends on it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(BACKEND_CLIENT_ID_WEB)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();

        // This runs before init can be called, so an immediate result here only caches the account
        // and sends no Unity message.
        refreshAuthToken();
    }

    /**
     * Until both values are set, handleSignInResult updates state but never notifies Unity.
     */
    public void init(String objectName, String callbackMethod) {
        callbackGameObject = objectName;
        method = callbackMethod;
    }

    public void refreshAuthToken() {
        Log.i("DraconiusGo", "GoogleAuthManager.requestAuthorization");
        OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (pendingResult.isDone()) {
            // There's immediate result available.
            Log.i("DraconiusGo", "GoogleAuthManager.Google silentSignIn done");
            handleSignInResult(pendingResult.get());
        } else {
            // There's no immediate result ready, waits for the async callback.
            Log.i("DraconiusGo", "GoogleAuthManager.silentSignIn no");
            // The callback re-enters handleSignInResult later, by which time init may have set the
            // Unity target.
            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    handleSignInResult(result);
                }
            });
        }

    }

    public void startSignIn() {
        // The intent is kept so destroy can pass it to stopService.
        signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        context.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void startSignOut() {
        // await blocks the calling thread until sign-out finishes, and on failure the cached
        // account is left as it was.
        Status result = Auth.GoogleSignInApi.signOut(googleApiClient).await();
        if (result.isSuccess()) {
            signInAccount = null;
            Log.d("DraconiusGo", "Google signed out");
        }
        else
        {
            Log.e("DraconiusGo", "Can't sign out Google: " + result.getStatusMessage() + " (" + result.getStatusCode() + ")");
        }
    }

    public String getAuthToken() {
        if (signInAccount != null) {
            // Returns "id,idToken", or an empty string when nobody is signed in.
            return signInAccount.getId() + "," + signInAccount.getIdToken();
        } else {
            return "";
        }
    }

    public String getEmail() {
        if (signInAccount != null) {
            return signInAccount.getEmail();
        } else {
            return "";
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("DraconiusGo", "Google auth, connection failed: " + connectionResult.getErrorMessage());
        // After a failed connection the getters return empty strings.
        signInAccount = null;
    }

    public void handleSignInResult(GoogleSignInResult result) {
        // A null result counts as a failure and clears the account without logging.
        if (result != null && result.isSuccess()) {
            // Signed in successfully.
            signInAccount = result.getSignInAccount();
            Log.i("DraconiusGo", "User with id '" + signInAccount.getId() + "' and mail '" + signInAccount.getEmail() + "' authorized");

        } else {
            signInAccount = null;
            if (result != null) {
                Log.w("DraconiusGo", "GoogleAuthManager. No auth: " + result.getStatus() + " (" + result.getStatus().getStatusMessage() + ") - " + result.getSignInAccount());
            }
        }

        // Example: a cancelled sign-in fails isSuccess, so the account is cleared, getAuthToken
        // returns "" and Unity receives "true:". A success sends "false:" followed by the id and
        // token.
        if (callbackGameObject != null && method != null && result != null) {
            boolean cancelled = result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
            String token = cancelled + ":" + getAuthToken();
            UnityPlayer.UnitySendMessage(callbackGameObject, method, token);
        }
    }

    public void destroy() {
        if (signInIntent != null) {
            context.stopService(signInIntent);
        }
        // Because the client is set to null, destroy must be the last call on this object, since
        // every later Google call would use a null client.
        googleApiClient.disconnect();
        googleApiClient = null;
        signInAccount = null;
    }

    /**
     * Returns true whenever GET_ACCOUNTS is not granted. Only with that permission does it require
     * at least one account of type "com.google".
     */
    private boolean hasGoogleAccount() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");

            return accounts != null && accounts.length > 0;
        }
        return true;
    }

}
