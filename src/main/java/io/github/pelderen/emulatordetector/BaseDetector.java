package io.github.pelderen.emulatordetector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Arrays;

/**
 * One sensor's part of a detection. EmulatorDetector registers it with the SensorManager; each
 * reading goes to onSensorEventReceived, and the detector calls onDetectionComplete when it is done.
 */
public abstract class BaseDetector implements SensorEventListener {

    // Milliseconds between the readings asked of the SensorManager
    protected int delay;
    // How many readings the detector judges
    protected int eventCount;

    private EmulatorDetector emulatorDetector;
    private Callback callback;
    private float[] firstValues;
    private int identicalCount;

    protected abstract void onSensorEventReceived(SensorEvent event, Callback callback);

    protected abstract int getSensorType();

    void start(EmulatorDetector emulatorDetector, SensorManager sensorManager, Sensor sensor, Callback callback) {
        this.emulatorDetector = emulatorDetector;
        this.callback = callback;
        sensorManager.registerListener(this, sensor, delay * 1000);
    }

    protected void onDetectionComplete() {
        emulatorDetector.onDetectionComplete(this);
    }

    /**
     * A physical sensor is never perfectly still: eventCount identical readings mean an emulator,
     * and the first reading that differs means a real device.
     */
    protected void detectIdenticalReadings(SensorEvent event, Callback callback) {
        if (firstValues == null) {
            firstValues = event.values.clone();
        } else if (!Arrays.equals(firstValues, event.values)) {
            callback.onDetect(false);
            onDetectionComplete();
            return;
        }
        if (++identicalCount == eventCount) {
            callback.onDetect(true);
            onDetectionComplete();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onSensorEventReceived(event, callback);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static class Builder<T extends BaseDetector> {

        private final T detector;

        public Builder(T detector) {
            this.detector = detector;
        }

        public Builder<T> setDelay(int delay) {
            detector.delay = delay;
            return this;
        }

        public Builder<T> setEventCount(int eventCount) {
            detector.eventCount = eventCount;
            return this;
        }

        public T build() {
            return detector;
        }
    }
}
