/*
 * Each call to detect first looks up the default sensor for every detector and stops at the first
 * one missing, with one onError, before any listener is registered. Otherwise it resets the run
 * state and starts every detector with one shared inner Callback. That Callback only ORs each
 * verdict into isEmulator. Detectors report completion separately through onDetectionComplete,
 * which unregisters them and counts them.
 */
package io.github.pelderen.emulatordetector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Runs its detectors on the device's sensors at once and calls onDetect when all of them have
 * completed: true if any found an emulator. A missing sensor stops the run with onError instead.
 */
public class EmulatorDetector {

    private final BaseDetector[] detectors;
    private SensorManager sensorManager;
    private Callback callback;
    private int completed;
    private boolean isEmulator;

    public EmulatorDetector(BaseDetector... detectors) {
        this.detectors = detectors;
    }

    public void detect(Context context, final Callback callback) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor[] sensors = new Sensor[detectors.length];
        for (int i = 0; i < detectors.length; i++) {
            sensors[i] = sensorManager.getDefaultSensor(detectors[i].getSensorType());
            if (sensors[i] == null) {
                callback.onError(new IllegalStateException("No sensor of type " + detectors[i].getSensorType()));
                return;
            }
        }
        this.callback = callback;
        completed = 0;
        isEmulator = false;
        Callback verdicts = new Callback() {
            @Override
            public void onDetect(boolean emulator) {
                // This only ORs: a later false never clears an earlier true. A verdict does not
                // count as a completion either.
                isEmulator |= emulator;
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }
        };
        for (int i = 0; i < detectors.length; i++) {
            detectors[i].start(this, sensorManager, sensors[i], verdicts);
        }
    }

    void onDetectionComplete(BaseDetector detector) {
        sensorManager.unregisterListener(detector);
        // For example, with two detectors the first completion makes the count 1 and the second
        // makes it 2, which sends the single onDetect. A detector that finishes without a verdict
        // still counts.
        if (++completed == detectors.length) {
            callback.onDetect(isEmulator);
        }
    }
}
