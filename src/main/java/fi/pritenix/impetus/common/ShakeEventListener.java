/*
 * Turns accelerometer readings into shake callbacks. Each reading's magnitude, less gravity, is
 * compared with a threshold. lastShake holds the timestamp of the last reported shake, so readings
 * within one second of it are dropped.
 */
package fi.pritenix.impetus.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Reports a shake: a strong acceleration beyond gravity, at most once per second.
 */
public class ShakeEventListener implements SensorEventListener {

    /**
     * Acceleration beyond gravity, in m/s², that counts as a shake.
     */
    private static final float SHAKE_THRESHOLD = 12f;
    /**
     * One second in nanoseconds, the unit of SensorEvent.timestamp.
     */
    private static final long SHAKE_INTERVAL_NANOS = 1000000000L;

    public interface OnShakeListener {
        void onShake();
    }

    private OnShakeListener listener;
    /**
     * Starts far in the past so the first strong reading counts. Using half of MIN_VALUE keeps
     * timestamp minus lastShake from overflowing.
     */
    private long lastShake = Long.MIN_VALUE / 2;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Length of the acceleration vector minus standard gravity. For example, a reading of (0,
        // 0, 25) gives 25 − 9.81 = 15.19, which is above 12 and counts as a shake.
        double force = Math.sqrt(x * x + y * y + z * z) - 9.81;
        if (force > SHAKE_THRESHOLD && event.timestamp - lastShake > SHAKE_INTERVAL_NANOS) {
            lastShake = event.timestamp;
            if (listener != null) {
                // With no listener set, the shake is still recorded and still blocks another one
                // for a second.
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
