/*
 * Judges the gyroscope in the same way: every event goes to detectIdenticalReadings, so eventCount
 * equal readings or a differing one decide. The builder sets delay and eventCount.
 */
package io.github.pelderen.emulatordetector.gyroscope;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import io.github.pelderen.emulatordetector.BaseDetector;
import io.github.pelderen.emulatordetector.Callback;

public class GyroscopeDetector extends BaseDetector {

    public static Builder<GyroscopeDetector> builder() {
        return new Builder<>(new GyroscopeDetector());
    }

    @Override
    protected void onSensorEventReceived(SensorEvent event, Callback callback) {
        detectIdenticalReadings(event, callback);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }
}
