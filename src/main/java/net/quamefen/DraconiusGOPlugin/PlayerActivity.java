/*
 * Full-screen activity extending the Unity player that also serves as a native helper, exposing
 * public methods for fused location, GPS and camera permission checks, Google sign-in, error
 * reporting, browser tabs and device info. onCreate builds one shared LocationUpdate, a listener
 * that writes fixes into it, the Google API client and the location requests, then connects the
 * client. The client callbacks, the permission flow, the settings-check result and activity
 * results all write a status string into that same object, and getFineLocationJson serializes it.
 * Location updates start only through startFineLocationService (permission, then settings check,
 * then request) and are removed in onPause. Window and system-UI flags are reapplied on resume,
 * configuration change and every system-UI visibility change to keep the game full-screen.
 */
package net.quamefen.DraconiusGOPlugin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import net.quamefen.DraconiusGOPlugin.sensors.QuamefenSensorManager;
import net.quamefen.DraconiusGOPlugin.service.GoogleAuthManager;

/**
 * Receives the Google API client's connection callbacks itself, so connection state lands in the
 * same status field as the location flow.
 */
public class PlayerActivity extends UnityPlayerActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = "DraconiusGo";

    /**
     * Request codes let onActivityResult and onRequestPermissionsResult tell results apart;
     * LOCATION_PERMISSION_CHECK_SETTINGS is used both for the location permission request and for
     * the app settings screen.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2;
    private static final int REQUEST_LOCATION = 1;
    private static final int LOCATION_PERMISSION_CHECK_SETTINGS = 3;
    private static final int CAMERA_PERMISSION_CHECK_SETTINGS = 4;
    /**
     * Milliseconds: updates are wanted every 2000 ms but may arrive as often as every 1000 ms.
     */
    private static final int LOCATION_REQUEST_INTERVAL_MIN = 1000;
    private static final int LOCATION_REQUEST_INTERVAL = 2000;

    public QuamefenSensorManager sensorManager;
    public GoogleAuthManager googleAuthManager;
    private LocationManager locationManager;

    /**
     * One instance shared by the listener, the connection callbacks and the permission and
     * settings paths; its status ends up as CONNECTED, SUSPENDED, FAILED, DENIED,
     * PERMANENTLY_DENIED, STARTED or STOPPED.
     */
    private LocationUpdate mLastKnownLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationListener mLocationListener;
    private LocationSettingsRequest mLocationSettingsRequest;
    private Gson mGson;

    // True while the location rationale dialog or permission request is pending
    private boolean rationaleAndPermissionDialogVisible;
    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after a
     * permanent refusal; these flags tell the two apart, since false after at least one request
     * means permanently denied.
     */
    private boolean firstPermissionLocationRequest = true;
    private boolean firstPermissionCameraRequest = true;
    /**
     * Only the most recent callback passed to hasCameraPermission is kept;
     * onRequestPermissionsResult calls it when the camera is granted.
     */
    private PermissionCallback permissionCallback;
    /**
     * Computed once in onCreate and used to choose the window flags.
     */
    private boolean hasHardNavigationKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"PlayerActivity:onCreate");
        // If restoring fragments from saved state throws, the activity relaunches itself with the
        // same intent and returns before any setup, leaving the fields null; without saved state
        // the exception is swallowed and setup continues.
        try {
            super.onCreate(savedInstanceState);
        } catch (Fragment.InstantiationException e) {
            if (savedInstanceState != null) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                return;
            }
        }
        hasHardNavigationKeys = hasHardNavigationKeys(getWindowManager());
        Log.i(TAG,"PlayerActivity:hasHardNavigationKeys: " + hasHardNavigationKeys);

        int versionCode;
        // Falls back to version 1 when the package lookup fails, so the error reporter is always
        // initialised with some value.
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 1;
        }
        ErrorReporter.init(versionCode);

        setupStatusAndNavigationBars();

        // Order matters: the LocationUpdate must exist before the listener that captures it, the
        // settings request wraps the location request, and connect runs last so its callbacks find
        // mLastKnownLocation already set.
        sensorManager = new QuamefenSensorManager(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        googleAuthManager = new GoogleAuthManager(this);
        mGson = new Gson();
        mLastKnownLocation = new LocationUpdate();
        mLocationListener = createLocationListener(mLastKnownLocation);
        mGoogleApiClient = buildGoogleApiClient(this);
        mLocationRequest = createLocationRequest();
        mLocationSettingsRequest = buildLocationSettingsRequest(mLocationRequest);
        mGoogleApiClient.connect();
    }

    private void setupStatusAndNavigationBars() {
        adjustStatusAndNavigationBars();
        addUiVisibilityChangeListener();
    }

    /**
     * Sticky immersive mode hides both bars; a swipe shows them only briefly before they hide
     * again.
     */
    private static int getSystemUiVisibilityFlags() {
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    /**
     * Without an on-screen navigation bar the window draws opaque bar backgrounds; with one,
     * status and navigation bars are translucent. Both sets keep FORCE_NOT_FULLSCREEN and
     * LAYOUT_IN_SCREEN.
     */
    private int getStatusAndNavigationBarsWindowFlags() {
        return hasHardNavigationKeys ? WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN : WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    private void adjustStatusAndNavigationBars() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        mUnityPlayer.setSystemUiVisibility(getSystemUiVisibilityFlags());
        // The all-ones mask makes these flags replace every window flag, so any flag not listed
        // here is cleared; KEEP_SCREEN_ON stops the display sleeping during play.
        getWindow().setFlags(getStatusAndNavigationBarsWindowFlags() | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 0xFFFFFFFF);
    }

    private void addUiVisibilityChangeListener() {
        // Whenever the system reveals the bars the flags are reapplied, returning the window to
        // immersive mode.
        mUnityPlayer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                adjustStatusAndNavigationBars();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"PlayerActivity:onResume");
        super.onResume();
        adjustStatusAndNavigationBars();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG,"PlayerActivity:onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        adjustStatusAndNavigationBars();
    }

    @Override
    protected void onPause() {
        Log.i(TAG,"PlayerActivity:onPause");
        super.onPause();
        // Updates are not restarted in onResume; startFineLocationService must be called again
        // after a pause.
        stopFineLocationService();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"PlayerActivity:onDestroy");
        // An instance that onCreate relaunched and returned from never ran the setup.
        if (sensorManager != null) {
            sensorManager.stopSensorManager();
            googleAuthManager.destroy();
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Returns OFF when the GPS provider is disabled, OK or DISABLED depending on the device
     * location setting, and DENIED if the location manager throws SecurityException; e.g. GPS
     * enabled but location switched off gives DISABLED.
     */
    public String getGpsStatus() {
        try {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.i(TAG, "GPS Provider is not enabled. While network provider status: " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                return "OFF";
            } else {
                // API 28+ offers isLocationEnabled. We use fallback approach for previous versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    boolean locationEnabled = locationManager.isLocationEnabled();
                    if (locationEnabled) {
                        return "OK";
                    } else {
                        Log.i(TAG, "isLocationEnabled=false");
                        return "DISABLED";
                    }
                } else {
                    // Before API 28 the allowed-providers setting is a comma-separated list;
                    // either the GPS or the network provider appearing in it counts as OK.
                    String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (locationProviders.contains(LocationManager.GPS_PROVIDER) || locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                        return "OK";
                    } else {
                        Log.i(TAG, "Provider is not allowed");
                        return "DISABLED";
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getGpsStatus", e);
            Log.i(TAG, "Permission denied to location manager");
            return "DENIED";
        }
    }

    /**
     * Returns true only when the camera is already granted. Otherwise it either reports permanent
     * denial through cb and returns false, or starts a system request and returns false at once,
     * with the grant arriving later through onRequestPermissionsResult and cb.onSuccess. Any
     * exception also yields false.
     */
    public boolean hasCameraPermission(PermissionCallback cb) {
        try {
            permissionCallback = cb;
            int permissionResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) return true;
            // Permanent denial means a request has already been made from here and the system no
            // longer offers a rationale.
            boolean permissionAlwaysDenied = !firstPermissionCameraRequest && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            Log.i(TAG, "Permission camera is not granted: " + permissionResult + ", permanentlyDenied = " + permissionAlwaysDenied);
            if (permissionAlwaysDenied) {
                cb.onPermanentlyDenied();
                Log.i(TAG, "2) hasCameraPermission - switch to permanently denied");
                return false;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CHECK_SETTINGS);
                firstPermissionCameraRequest = false;
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed" + connectionResult);
        // Each connection callback overwrites the status, replacing whatever the location flow had
        // written.
        mLastKnownLocation.status = "FAILED";
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "onConnected " + connectionHint);
        mLastKnownLocation.status = "CONNECTED";
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "onConnectionSuspended " + cause);
        mLastKnownLocation.status = "SUSPENDED";
    }

    private static GoogleApiClient buildGoogleApiClient(PlayerActivity activity) {
        return new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(activity)
                .addOnConnectionFailedListener(activity)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * High-accuracy request using the 2000 ms interval and 1000 ms fastest interval above.
     */
    private static LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_REQUEST_INTERVAL_MIN);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private static LocationSettingsRequest buildLocationSettingsRequest(LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        return builder.build();
    }

    /**
     * Every fix is written into the LocationUpdate passed in, which is the shared
     * mLastKnownLocation that getFineLocationJson reads.
     */
    private LocationListener createLocationListener(LocationUpdate locationUpdate) {
        return new LocationListener() {
            public void onLocationChanged(Location location) {
                locationUpdate.update(location, getApplicationContext());
                Log.d(TAG, "onLocationChanged " + locationUpdate);
            }
        };
    }

    /**
     * Moves through permission, then the settings check, then registering updates, recording each
     * outcome in the status. Results that arrive later (permission answer, settings dialog) do not
     * resume the flow, so the caller must call this again, e.g. after a grant the status is still
     * DENIED and the next call goes on to the settings check.
     */
    public void startFineLocationService(String permTitle, String permDescription) {
        Log.i(TAG, "startFineLocationService " + mLastKnownLocation.status);

        // The cached fix is refreshed on every call, even when updates are already running. Without
        // permission, or before the client has connected, there is none to read.
        try {
            mLastKnownLocation.update(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient), getApplicationContext());
        } catch (SecurityException | IllegalStateException e) {
            Log.i(TAG, "No last location: " + e.getMessage());
        }

        // Once updates are registered, repeated calls only refresh the cached fix and never
        // register the listener twice.
        if (!"STARTED".equals(mLastKnownLocation.status)) {
            int permissionResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Example: on the first call with no rationale shown, the denial is not yet
                // treated as permanent and a request is made; on a later call where the user chose
                // not to be asked again, rationale is false and the flag is cleared, giving
                // PERMANENTLY_DENIED with no dialog.
                boolean permissionAlwaysDenied = !firstPermissionLocationRequest && !shouldShowRationale;

                Log.i(TAG, "Permission gps is not granted: " + permissionResult + ", permanentlyDenied = " + permissionAlwaysDenied);
                if (permissionAlwaysDenied) {
                    Log.i(TAG, "2) startFineLocationService - switch to permanently denied");
                    mLastKnownLocation.status = "PERMANENTLY_DENIED";
                    return;
                }

                firstPermissionLocationRequest = false;
                // The rationale dialog cannot be cancelled; its OK button dismisses it and
                // launches the request. The visible flag stays set until
                // onRequestPermissionsResult clears it, so calls in between do nothing.
                if (shouldShowRationale && !rationaleAndPermissionDialogVisible) {
                    rationaleAndPermissionDialogVisible = true;
                    new AlertDialog.Builder(PlayerActivity.this)
                            .setTitle(permTitle)
                            .setCancelable(false)
                            .setMessage(permDescription)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(PlayerActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CHECK_SETTINGS);
                                    // DENIED is written as soon as the request is launched, before
                                    // the user answers.
                                    mLastKnownLocation.status = "DENIED";
                                }
                            })
                            .show();
                } else if (rationaleAndPermissionDialogVisible) {
                    // if still trying to show the first permission request dialog, wait
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CHECK_SETTINGS);
                    mLastKnownLocation.status = "DENIED";
                }
            } else {
                // The check runs asynchronously and this method returns before the result callback
                // fires.
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest)
                        .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult locationSettingsResult) {
                                try {
                                    Status status = locationSettingsResult.getStatus();
                                    // Status codes other than these three leave the status
                                    // unchanged.
                                    switch (status.getStatusCode()) {
                                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                                            try {
                                                // Shows the system dialog for changing settings; its
                                                // answer comes back in onActivityResult under
                                                // REQUEST_CHECK_SETTINGS, where agreeing only logs,
                                                // so updates start on a later call.
                                                status.startResolutionForResult(PlayerActivity.this, REQUEST_CHECK_SETTINGS);
                                            } catch (IntentSender.SendIntentException e) {
                                                Log.i(TAG, "PendingIntent unable to execute request.");
                                                mLastKnownLocation.status = "FAILED";
                                            }
                                            break;
                                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                            Log.e(TAG, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                            mLastKnownLocation.status = "FAILED";
                                            break;
                                        case LocationSettingsStatusCodes.SUCCESS:
                                            Log.i(TAG, "All location settings are satisfied.");
                                            // Updates are delivered on the looper of the thread
                                            // running this callback; only after registration is
                                            // the status STARTED.
                                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener, Looper.myLooper());
                                            mLastKnownLocation.status = "STARTED";
                                            break;
                                    }
                                } catch (SecurityException se) {
                                    Log.e(TAG, se.getMessage());
                                    mLastKnownLocation.status = "FAILED";
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.getMessage(), ex);
                                    mLastKnownLocation.status = "FAILED";
                                }
                            }
                        });
            }
        }
    }

    /**
     * Opens this app's system details screen; the result comes back to onActivityResult under
     * LOCATION_PERMISSION_CHECK_SETTINGS.
     */
    public void openApplicationPermissionSettings() {
        Log.i(TAG, "openApplicationPermissionSettings");

        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityForResult(i, LOCATION_PERMISSION_CHECK_SETTINGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + ", permissions = " + Arrays.toString(permissions) + ", grantResults = " + Arrays.toString(grantResults));
        // Clearing the flag lets startFineLocationService show the rationale dialog or request
        // again.
        rationaleAndPermissionDialogVisible = false;

        // An interrupted request delivers empty results
        if (grantResults.length == 0) return;

        if (requestCode == LOCATION_PERMISSION_CHECK_SETTINGS) {
            // A refusal with no rationale offered means the user chose not to be asked again; a
            // plain refusal leaves the status at DENIED, and a grant leaves it unchanged.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (!shouldShowRationale) {
                    Log.i(TAG, "onRequestPermissionsResult: shouldShowRequestPermissionRationale = false");
                    mLastKnownLocation.status = "PERMANENTLY_DENIED";
                }
            }
        } else if (requestCode == CAMERA_PERMISSION_CHECK_SETTINGS) {
            Log.i(TAG, "onRequestPermissionsResult: camera permission = " + grantResults[0]);
            // Only a grant calls the stored callback; a refusal notifies nobody.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionCallback != null) permissionCallback.onSuccess();
            }
        }
    }

    /**
     * Listener removal is attempted only on a connected client, and any error is logged; the
     * status becomes STOPPED in every case.
     */
    public void stopFineLocationService() {
        Log.i(TAG, "stopFineLocationService " + mLastKnownLocation.status);
        try {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "stopFineLocationService error", e);
        }
        mLastKnownLocation.status = "STOPPED";
    }

    /**
     * Serializes the shared LocationUpdate, so the latest fix and status are read together.
     */
    public String getFineLocationJson() {
        return mLastKnownLocation.toJson(mGson);
    }

    /**
     * Pass-throughs to the GoogleAuthManager created in onCreate; they need onCreate to have
     * completed setup.
     */
    public void initGoogleAuth(String objectName, String callbackMethod) {
        googleAuthManager.init(objectName, callbackMethod);
    }

    public void startGoogleAuth() {
        googleAuthManager.startSignIn();
    }

    public String getGoogleAuthToken() {
        return googleAuthManager.getAuthToken();
    }

    public String getGoogleAuthEmail() {
        return googleAuthManager.getEmail();
    }

    public void googleSignOut() {
        googleAuthManager.startSignOut();
    }

    public void refreshAuthToken() {
        googleAuthManager.refreshAuthToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-in result is parsed from the returned intent and handed to the auth manager.
        if (requestCode == GoogleAuthManager.RC_SIGN_IN) {
            Log.i(TAG, "PlayerActivity.onActivityResult: RC_SIGN_IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleAuthManager.handleSignInResult(result);
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Agreement only logs, and result codes other than these two are ignored.
            switch (resultCode) {
                case RESULT_OK:
                    Log.i(TAG, "User agreed to make required location settings changes.");
                    break;
                case RESULT_CANCELED:
                    Log.i(TAG, "User chose not to make required location settings changes.");
                    mLastKnownLocation.status = "FAILED";
                    break;
            }
        } else if (requestCode == LOCATION_PERMISSION_CHECK_SETTINGS) {
            // Open permission settings result.
            Log.i(TAG, "Permission check settings activity result; " + requestCode);
            // Permission is rechecked only when the settings screen returns RESULT_OK; other
            // result codes leave the status as it was.
            if (resultCode == RESULT_OK) {
                int permissionResult = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionResult == PackageManager.PERMISSION_DENIED) { // Permanently denied.
                    Log.i(TAG, "onActivityResult - Switch to Permanently denied");
                    mLastKnownLocation.status = "PERMANENTLY_DENIED";
                }
            }
        }
    }

    /**
     * Forwards the report target and user identity to ErrorReporter.
     */
    public void setupErrorReporter(String endpoint, String portalId, String userId) {
        ErrorReporter.setup(endpoint, portalId, userId);
    }

    public void reportError(String summary, String description) {
        // Summaries from this entry point get a "UNITY: " prefix.
        ErrorReporter.sendError("UNITY: " + summary, description);
    }

    /**
     * Compares the full physical display size with the size available to apps; they match when no
     * on-screen navigation bar takes space, e.g. real 1080x2340 against usable 1080x2214 gives
     * false.
     */
    public static boolean hasHardNavigationKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth == displayWidth) && (realHeight == displayHeight);
    }

    /**
     * Install time in epoch milliseconds from PackageInfo, or 0 if the package lookup fails.
     */
    public long firstInstallTime()
    {
        try
        {
            PackageInfo pInfo = super.getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e)
        {
            return 0L;
        }
    }

    /**
     * Opens the URL in a Custom Tab with default styling; the string is parsed without any checks.
     */
    public void openCustomTab(String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Reads the ANDROID_ID secure setting as a string.
     */
    public String resolveAndroidNativeDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
