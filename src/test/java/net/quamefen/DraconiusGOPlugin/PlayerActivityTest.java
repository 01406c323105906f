/*
 * Exercises PlayerActivity under Robolectric through its shadows. Each test starts from a freshly
 * set-up activity and drives it by granting permissions, adding sensors, simulating GPS fixes and
 * delivering activity results. It then reads the outcome through the activity's own getters,
 * mostly the status in the JSON from getFineLocationJson. The Google sign-in answer is an Intent
 * carrying id, email and idToken extras. Messages meant for Unity are read back from the log under
 * the tag Unity.
 */
package net.quamefen.DraconiusGOPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;
    private ShadowActivity shadowActivity;
    private ShadowLocationManager locationManager;
    private ShadowSensorManager sensorManager;

    @Before
    public void launch() {
        // setup runs create, start, postCreate, resume and visible, so every test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        shadowActivity = shadowOf(activity);
        // These are shadows of the managers the activity gets from itself, so simulated fixes and
        // readings reach its listeners.
        locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        sensorManager = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    private void grant(String permission) {
        // Granted on the application's shadow, so the activity's own permission checks see it.
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    private void setRationale(String permission, boolean show) {
        // Sets what shouldShowRequestPermissionRationale returns, which lets the activity tell a
        // first refusal from "don't ask again".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensorManager.addSensor(sensor);
        return sensor;
    }

    private void sendReading(Sensor sensor, float... values) {
        // The timestamp is fixed at 1, so readings differ only by their values.
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(1).build(), sensor);
    }

    private LocationUpdate location() {
        // Parses the JSON the game reads, so status, coordinates and fromMockProvider can be
        // checked field by field.
        return new Gson().fromJson(activity.getFineLocationJson(), LocationUpdate.class);
    }

    private String status() {
        return location().status;
    }

    private void fix(double latitude, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        // Updates come at the request's interval, 2 s
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Stamped after the clock has moved, so each fix is 2 s newer than the previous one on the
        // elapsed-time clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
        // Runs the delivery posted to the main looper, so the activity has the fix before the test
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchSetsUpBarsAndConnects() {
        // Setup alone connects: the status is CONNECTED before any location call is made.
        assertEquals("CONNECTED", status());
        View unityPlayer = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The Unity player view is the content view's first child. These four flags hide both bars
        // in sticky immersive mode.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, unityPlayer.getSystemUiVisibility());
        // The bars come back whenever the system changes the UI visibility
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keep-screen-on was cleared just before, so its return proves that a visibility change
        // makes the activity reapply its window flags.
        unityPlayer.dispatchSystemUiVisibilityChanged(0);
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static class UnrestorableFragment extends Fragment {
        public UnrestorableFragment(int unused) {
        }
    }

    @Test
    public void launchWhoseRestoreFailsRelaunchesAndIsDestroyedCleanly() {
        // With no public no-argument constructor the fragment can't be made again from saved state
        activity.getFragmentManager().beginTransaction().add(new UnrestorableFragment(0), "lost").commitNow();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Creating from a bundle that holds the fragment makes the restore fail.
        ActivityController<PlayerActivity> broken = Robolectric.buildActivity(PlayerActivity.class).create(saved);
        // Instead of crashing, the activity finishes and starts a new PlayerActivity.
        assertTrue(broken.get().isFinishing());
        assertEquals(PlayerActivity.class.getName(), shadowOf(broken.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroying an activity that was only created and is finishing must not throw.
        broken.destroy();
    }

    @Test
    public void gpsStatus() {
        // On API 28 and later a disabled location also disables the GPS provider, so "DISABLED"
        // can't be reached at the SDK these tests run on.
        assertEquals("OK", activity.getGpsStatus());
        // Only the GPS provider is switched off here.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("OFF", activity.getGpsStatus());
    }

    @Test
    public void locationPermissionIsAskedThenPermanentlyDenied() {
        // Without the permission, the call requests fine location alone and reports DENIED
        // meanwhile.
        activity.startFineLocationService("Location", "Needed to find dragons");
        ShadowActivity.PermissionsRequest first = shadowActivity.getLastRequestedPermission();
        assertArrayEquals(new String[]{FINE}, first.requestedPermissions);
        assertEquals("DENIED", status());

        // Refused once: the next call explains why before asking again
        setRationale(FINE, true);
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.startFineLocationService("Location", "Needed to find dragons");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location", shadowOf(dialog).getTitle());
        assertEquals("Needed to find dragons", shadowOf(dialog).getMessage());
        // The same request object shows nothing new was asked until the dialog is confirmed.
        assertSame(first, shadowActivity.getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest second = shadowActivity.getLastRequestedPermission();
        // Confirming the dialog asks again with the same request code.
        assertEquals(first.requestCode, second.requestCode);

        // Refused with "don't ask again"
        setRationale(FINE, false);
        activity.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal while the rationale flag is false counts as permanent. Later calls neither ask
        // again nor change the status, as the unchanged request object shows.
        assertEquals("PERMANENTLY_DENIED", status());
        activity.startFineLocationService("Location", "Needed to find dragons");
        assertEquals("PERMANENTLY_DENIED", status());
        assertSame(second, shadowActivity.getLastRequestedPermission());
    }

    @Test
    public void locationUpdatesCarryFixesAndEmulatorFlagUntilStopped() {
        grant(FINE);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        activity.startFineLocationService("Location", "Needed");
        // With the permission granted, the call starts updates at once. The two sensors serve the
        // emulator detection that the first fix starts.
        assertEquals("STARTED", status());

        fix(52.5, false);
        assertEquals(52.5, location().latitude, 0);
        assertEquals(13.4, location().longitude, 0);
        // fromMockProvider is a number: 0 for a real fix before any emulator finding.
        assertEquals(0, location().fromMockProvider);

        // The first fix started emulator detection; perfectly still sensors mean an emulator
        for (int i = 0; i < 5; i++) {
            sendReading(accelerometer, 0f, 9.81f, 0f);
            sendReading(gyroscope, 0f, 0f, 0f);
        }
        fix(52.6, false);
        // The values seen are 2 for a real fix once an emulator was found, and 3 for a mock fix.
        assertEquals(2, location().fromMockProvider);
        fix(52.7, true);
        assertEquals(3, location().fromMockProvider);

        controller.pause();
        // Pausing stops updates: the status becomes STOPPED and no GPS listener is left.
        assertEquals("STOPPED", status());
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationSettingsScreenOpensWhenGpsIsOffAndCancelFails() {
        grant(FINE);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the permission granted but GPS off, the activity opens the location settings screen
        // for a result. Cancelling that screen gives FAILED.
        activity.startFineLocationService("Location", "Needed");
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        shadowActivity.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("FAILED", status());
    }

    @Test
    public void applicationPermissionSettingsScreen() {
        activity.openApplicationPermissionSettings();
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // The details screen is addressed by this app's package URI.
        assertEquals("package:net.quamefen.DraconiusGOPlugin", started.intent.getDataString());
        // Back from the screen with location still denied: that is for good
        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, null);
        // Coming back with location still not granted counts as permanent, even with RESULT_OK.
        assertEquals("PERMANENTLY_DENIED", status());
    }

    @Test
    public void cameraPermission() {
        final List<String> calls = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            public void onSuccess() {
                calls.add("success");
            }

            public void onPermanentlyDenied() {
                calls.add("permanentlyDenied");
            }
        };
        // false means not granted yet. The callback comes later from onRequestPermissionsResult.
        assertFalse(activity.hasCameraPermission(callback));
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[success]", calls.toString());

        calls.clear();
        // The earlier grant went only through onRequestPermissionsResult, so the permission is
        // still missing. With no rationale to show, the call reports permanentlyDenied straight
        // away.
        assertFalse(activity.hasCameraPermission(callback));
        assertEquals("[permanentlyDenied]", calls.toString());

        grant(Manifest.permission.CAMERA);
        // Once really granted, the call returns true.
        assertTrue(activity.hasCameraPermission(callback));
    }

    @Test
    public void googleSignInReachesUnityAndSignsOut() {
        activity.initGoogleAuth("Obj", "OnAuth");
        activity.startGoogleAuth();
        ShadowActivity.IntentForResult signIn = shadowActivity.getNextStartedActivityForResult();
        assertEquals(666, signIn.requestCode);

        shadowActivity.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The message reads Object.Method(flag:payload). A cancelled sign-in gives true with
        // nothing after the colon.
        assertEquals("UnitySendMessage Obj.OnAuth(true:)", lastUnityMessage());

        Intent answer = new Intent().putExtra("id", "1007").putExtra("email", "rider@example.org").putExtra("idToken", "tok");
        shadowActivity.receiveResult(signIn.intent, Activity.RESULT_OK, answer);
        // Success sends false with id and idToken joined by a comma, the same pair that
        // getGoogleAuthToken returns.
        assertEquals("UnitySendMessage Obj.OnAuth(false:1007,tok)", lastUnityMessage());
        assertEquals("1007,tok", activity.getGoogleAuthToken());
        assertEquals("rider@example.org", activity.getGoogleAuthEmail());

        activity.googleSignOut();
        // Sign-out clears both to empty strings, not null.
        assertEquals("", activity.getGoogleAuthToken());
        assertEquals("", activity.getGoogleAuthEmail());
        // Signed out, a silent refresh finds no account
        activity.refreshAuthToken();
        // After sign-out, silentSignIn finds no account, so the refresh sends false with an empty
        // payload, unlike the true sent on cancel.
        assertEquals("UnitySendMessage Obj.OnAuth(false:)", lastUnityMessage());
    }

    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Takes the newest Unity log entry, and throws if nothing was logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void headRotationFollowsTheRotationVectorWhileStarted() {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Before any reading, all three angles are zero.
        assertArrayEquals(new float[]{0, 0, 0}, activity.sensorManager.getRotationAngles(), 0.001f);
        activity.sensorManager.startSensorManager();
        // 30 degrees about x: the rotation vector is sin(15 degrees) on x
        float sin15 = (float) Math.sin(Math.toRadians(15));
        // The fourth value is the scalar part, cos 15, which makes the quaternion unit length. The
        // expected angles are in degrees.
        sendReading(rotation, sin15, 0, 0, (float) Math.cos(Math.toRadians(15)));
        assertArrayEquals(new float[]{30, 0, 0}, activity.sensorManager.getRotationAngles(), 0.01f);
        activity.sensorManager.stopSensorManager();
        // After stopSensorManager this 30 degree turn about y reaches no listener, so the angles
        // keep their last values.
        sendReading(rotation, 0, sin15, 0, (float) Math.cos(Math.toRadians(15)));
        assertArrayEquals(new float[]{30, 0, 0}, activity.sensorManager.getRotationAngles(), 0.01f);
    }

    @Test
    public void deviceHelpers() {
        // Sets the install time stored in the package manager's info, which firstInstallTime reads
        // back.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime = 1234L;
        assertEquals(1234L, activity.firstInstallTime());

        activity.openCustomTab("https://example.org/news");
        Intent tab = shadowActivity.getNextStartedActivity();
        // The tab starts as an ACTION_VIEW intent with the URL as its data.
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/news", tab.getDataString());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The device id is the ANDROID_ID secure setting, returned as stored.
        assertEquals("a1b2c3", activity.resolveAndroidNativeDeviceId());

        WindowManager windowManager = activity.getWindowManager();
        // While the real and usable display heights are equal, the method answers true.
        assertTrue(PlayerActivity.hasHardNavigationKeys(windowManager));
        // An on-screen navigation bar makes the usable height smaller than the real one
        shadowOf(windowManager.getDefaultDisplay()).setRealHeight(windowManager.getDefaultDisplay().getHeight() + 126);
        assertFalse(PlayerActivity.hasHardNavigationKeys(windowManager));
    }
}
