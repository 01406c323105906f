/*
 * Judges the accelerometer only by repeated readings. Each event goes to detectIdenticalReadings,
 * which decides after eventCount equal readings or at the first reading that differs. The builder
 * supplies delay and eventCount.
 */
package io.github.pelderen.emulatordetector.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import io.github.pelderen.emulatordetector.BaseDetector;
import io.github.pelderen.emulatordetector.Callback;

public class AccelerometerDetector extends BaseDetector {

    public static Builder<AccelerometerDetector> builder() {
        return new Builder<>(new AccelerometerDetector());
    }

    @Override
    protected void onSensorEventReceived(SensorEvent event, Callback callback) {
        detectIdenticalReadings(event, callback);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }
}
