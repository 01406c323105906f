/*
 * Holds the latest position fix as public fields, plus a status string, and serialises them to
 * JSON with Gson. update copies values from an Android Location and sets fromMockProvider to a
 * code: 1 if the fix came from a mock provider, plus 2 if the device was judged an emulator. The
 * emulator judgement is cached in static fields shared by all instances. Sensor-based detection
 * refreshes it and reports the result through a callback. The instance methods that change or
 * serialise the object are synchronized on it.
 */
package net.quamefen.DraconiusGOPlugin;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;

import io.github.pelderen.emulatordetector.Callback;
import io.github.pelderen.emulatordetector.EmulatorDetector;
import io.github.pelderen.emulatordetector.accelerometer.AccelerometerDetector;
import io.github.pelderen.emulatordetector.gyroscope.GyroscopeDetector;

import java.util.Date;

public class LocationUpdate {
    public long time;
    public double latitude;
    public double longitude;
    /**
     * Ranges from 0 to 3, e.g. 3 for a mock fix on an emulator and 2 for a real fix on an
     * emulator.
     */
    public int fromMockProvider = 0;
    public double accuracy;
    public double bearing;
    public double speed;
    public String status = null;

    /**
     * null means detection has never run. The value is shared by every instance and written from
     * the detection callback.
     */
    private static Boolean isEmulator = null;
    private static long lastEmulatorCheck = 0;

    public LocationUpdate() {}

    public synchronized void update(Location location, Context context) {
        // A null location leaves all previous values in place.
        if (location != null) {
            this.time = location.getTime();
            this.longitude = location.getLongitude();
            this.latitude = location.getLatitude();
            this.accuracy = location.getAccuracy();
            this.bearing = location.getBearing();
            this.speed = location.getSpeed();
            this.fromMockProvider = getFromMockProvider(location, context);
        }
    }

    private static int getFromMockProvider(Location location, Context context) {
        return (isEmulator(context) ? 2 : 0) + (location.isFromMockProvider() ? 1 : 0);
    }

    // Sensor-based check; repeated every 5 seconds while the device still looks like an emulator
    private static boolean isEmulator(Context context) {
        long timeMs = new Date().getTime();
        // Detection starts on the first call, and again only when the last result was true and
        // more than 5000 ms have passed. Once the result is false, it is never rechecked. The
        // method returns the value known so far, which is false on the first call unless onDetect
        // has already run.
        if (isEmulator == null || (isEmulator && lastEmulatorCheck + 5000 < timeMs)) {
            if (isEmulator == null) {
                isEmulator = false;
            }
            lastEmulatorCheck = timeMs;
            // The accelerometer and gyroscope detectors are built with the same settings: delay
            // 500 and 5 events.
            AccelerometerDetector aD = AccelerometerDetector.builder()
                    .setDelay(500)
                    .setEventCount(5)
                    .build();
            GyroscopeDetector gD = GyroscopeDetector.builder()
                    .setDelay(500)
                    .setEventCount(5)
                    .build();
            new EmulatorDetector(aD, gD).detect(context, new Callback() {

                @Override
                public void onDetect(boolean isEmulator) {
                    LocationUpdate.isEmulator = isEmulator;
                }

                @Override
                public void onError(Exception exception) {
                    // A failure is reported but leaves isEmulator at its previous value.
                    ErrorReporter.sendError("Emulator detection failed: " + exception.getMessage(), Log.getStackTraceString(exception));
                }
            });
        }

        return isEmulator;
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }

    public synchronized String toJson(Gson gson) {
        // Gson skips static fields by default, so the cached emulator state is not part of the
        // output.
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "LocationUpdate{" +
                "time=" + time +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", fromMockProvider=" + fromMockProvider +
                ", accuracy=" + accuracy +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", status='" + status + '\'' +
                '}';
    }
}
