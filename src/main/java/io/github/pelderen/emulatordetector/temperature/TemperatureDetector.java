/*
 * Ambient-temperature detector on top of BaseDetector: getSensorType selects the sensor, and each
 * received event is logged and then ends detection through onDetectionComplete, without the
 * reading being examined.
 */
package io.github.pelderen.emulatordetector.temperature;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import io.github.pelderen.emulatordetector.BaseDetector;
import io.github.pelderen.emulatordetector.Callback;

public class TemperatureDetector extends BaseDetector {

    @Override
    protected void onSensorEventReceived(SensorEvent event, Callback callback) {
        Log.i("TemperatureDetector", event.toString());
        onDetectionComplete();
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
    }
}
