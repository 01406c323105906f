/*
 * Drives EmulatorDetector under Robolectric by adding shadow sensors and pushing readings straight
 * to the registered listeners. Readings arrive only when a test calls send, whatever the delay.
 * Each callback is recorded as a string in results, so a test checks both what was reported and
 * how many times. Every test builds fresh detectors that judge five readings.
 */
package io.github.pelderen.emulatordetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import io.github.pelderen.emulatordetector.accelerometer.AccelerometerDetector;
import io.github.pelderen.emulatordetector.gyroscope.GyroscopeDetector;
import io.github.pelderen.emulatordetector.temperature.TemperatureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the shadow of the same SensorManager that detect gets from the context, so sensors
     * added here are what getDefaultSensor finds.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    private final List<String> results = new ArrayList<>();
    private final Callback callback = new Callback() {
        @Override
        public void onDetect(boolean isEmulator) {
            results.add("emulator " + isEmulator);
        }

        @Override
        public void onError(Exception exception) {
            results.add(exception.getMessage());
        }
    };

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float x) {
        // Only x varies between calls, so two readings are equal exactly when their x values are
        // equal. Arrays.equals ignores the timestamp.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, 0.5f, 9.8f}).setTimestamp(1).build(), sensor);
    }

    private static BaseDetector accelerometer() {
        return AccelerometerDetector.builder().setDelay(500).setEventCount(5).build();
    }

    private static BaseDetector gyroscope() {
        return GyroscopeDetector.builder().setDelay(500).setEventCount(5).build();
    }

    @Test
    public void fiveIdenticalReadingsMeanAnEmulator() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        new EmulatorDetector(accelerometer(), gyroscope()).detect(context, callback);
        for (int i = 0; i < 4; i++) {
            send(accelerometer, 0.1f);
            send(gyroscope, 0.1f);
        }
        // Four equal readings per sensor is below the five needed, so neither detector has decided
        // and nothing is reported.
        assertEquals("[]", results.toString());
        send(accelerometer, 0.1f);
        send(gyroscope, 0.1f);
        // The fifth pair completes both detectors. The accelerometer's true is ORed in, and the
        // gyroscope's completion is the second of two, which triggers the one onDetect.
        assertEquals("[emulator true]", results.toString());
        // Each detector unregistered itself on completing.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void varyingReadingsMeanADevice() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        new EmulatorDetector(accelerometer(), gyroscope()).detect(context, callback);
        send(accelerometer, 0.1f);
        send(gyroscope, 0.1f);
        send(accelerometer, 0.2f);
        send(gyroscope, 0.3f);
        // Each sensor's second reading differs from its first, so both report false after two
        // readings, well under five, and the OR stays false.
        assertEquals("[emulator false]", results.toString());
    }

    @Test
    public void anyDetectorFindingAnEmulatorDecidesAndTemperatureGivesNoVerdict() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        new EmulatorDetector(accelerometer(), gyroscope(), new TemperatureDetector()).detect(context, callback);
        send(temperature, 21f);
        for (int i = 0; i < 5; i++) {
            send(gyroscope, 0f);
        }
        send(accelerometer, 0.1f);
        send(accelerometer, 0.2f);
        // A single onDetect means all three detectors completed, temperature included. The
        // gyroscope's five zero readings gave true, and the accelerometer's later false (0.1 then
        // 0.2) cannot clear it.
        assertEquals("[emulator true]", results.toString());
    }

    @Test
    public void aMissingSensorIsOneError() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // No gyroscope is added, so detect fails before starting any detector. The accelerometer
        // readings below reach no listener.
        new EmulatorDetector(accelerometer(), gyroscope()).detect(context, callback);
        for (int i = 0; i < 5; i++) {
            send(accelerometer, 0f);
        }
        // Exactly one entry appears, and its message carries the missing sensor's type number.
        assertEquals("[No sensor of type " + Sensor.TYPE_GYROSCOPE + "]", results.toString());
    }
}
