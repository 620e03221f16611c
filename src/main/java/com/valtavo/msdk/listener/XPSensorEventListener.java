/*
 * Accelerometer listener shared process-wide that reports one shake and then switches itself off.
 * getInstance creates the singleton and registers the sensor if it is not already registered.
 * setOnShakeListener supplies a one-shot callback. Each reading's magnitude is compared with the
 * previous one; on a large enough jump the sensor is unregistered, the callback is cleared and
 * then invoked.
 */
package com.valtavo.msdk.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度变化超过阈值即为一次摇动。摇动一次后注销传感器并清除监听，
 * 再次 getInstance 时重新注册。
 */
public class XPSensorEventListener implements SensorEventListener {

    /**
     * Change in acceleration magnitude, in m/s², between two consecutive readings that counts as a
     * shake.
     */
    private static final float SHAKE_THRESHOLD = 10f;
    /**
     * Minimum milliseconds between two reported shakes.
     */
    private static final long SHAKE_INTERVAL = 1000L;

    private static XPSensorEventListener mInstance;

    private SensorManager mSensorManager;
    private boolean mRegistered;
    /**
     * Starts at standard gravity, so a device at rest gives a first delta near 0 rather than about
     * 9.8.
     */
    private float mLastAcceleration = SensorManager.GRAVITY_EARTH;
    private long mLastShakeTime;
    private OnShakeListener mOnShakeListener;

    public interface OnShakeListener {
        void onShake();
    }

    private XPSensorEventListener(Context context) {
        // The application context keeps the static singleton from holding an Activity.
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized XPSensorEventListener getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XPSensorEventListener(context);
        }
        mInstance.register();
        return mInstance;
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        mOnShakeListener = onShakeListener;
    }

    private void register() {
        // Repeat calls do nothing while registered. With no sensor service or no accelerometer, it
        // stays unregistered and never reports.
        if (mRegistered || mSensorManager == null) return;
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Resets the baseline so a magnitude left from before an unregister does not count as
            // a jump.
            mLastAcceleration = SensorManager.GRAVITY_EARTH;
            // The return value decides mRegistered, so a failed registration is tried again on the
            // next getInstance.
            mRegistered = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: (0, 0, 9.8) gives 9.8, and (12, 5, 9.8) gives about 16.3, a delta of 6.5 that
        // is ignored. (18, 6, 9.8) then gives about 21.4, a delta of about 5.1 from 16.3, also
        // ignored.
        float acceleration = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = Math.abs(acceleration - mLastAcceleration);
        mLastAcceleration = acceleration;
        long now = System.currentTimeMillis();
        // Once a reading passes both tests, the throttle timestamp updates even when no callback
        // is set.
        if (delta < SHAKE_THRESHOLD || now - mLastShakeTime < SHAKE_INTERVAL) return;
        mLastShakeTime = now;
        OnShakeListener listener = mOnShakeListener;
        // With no callback the sensor stays registered and keeps sampling.
        if (listener == null) return;
        // Clearing and unregistering happen before the call out, so a listener set inside onShake
        // is kept but only fires after a later getInstance registers again.
        mOnShakeListener = null;
        mSensorManager.unregisterListener(this);
        mRegistered = false;
        listener.onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
