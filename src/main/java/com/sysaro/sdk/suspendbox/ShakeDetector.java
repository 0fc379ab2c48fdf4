/*
 * Reports a shake from raw accelerometer readings once setOnShakeListener has registered this
 * object with the SensorManager. Each reading's vector length is compared with standard gravity.
 * Every reading past the threshold calls onShake, so one physical shake can fire several times.
 * stop() clears the listener and unregisters, and a later setOnShakeListener starts listening
 * again.
 */
package com.sysaro.sdk.suspendbox;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake from the accelerometer: a reading whose magnitude differs from gravity by more
 * than SHAKE_THRESHOLD m/s^2. Listens from setOnShakeListener until stop().
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * At rest the length is about 9.81. A reading of length 22 gives |22 − 9.81| = 12.19, which
     * counts as a shake. Free fall, with length near 0, gives 9.81, which does not.
     */
    static final float SHAKE_THRESHOLD = 12f;

    private final SensorManager sensorManager;
    private OnShakeListener listener;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Keeps the listener and starts listening to the accelerometer (none on the device: no shake is
     * ever reported).
     */
    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
        // Without a SensorManager the listener is kept but nothing is registered, so no events
        // arrive.
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        // The listener is cleared first, so an event delivered after stop() finds null and reports
        // nothing.
        listener = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (listener != null && Math.abs(magnitude - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
