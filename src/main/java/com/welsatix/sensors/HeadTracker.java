package com.welsatix.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Follows the device's orientation with the game rotation vector sensor (the plain rotation
 * vector where that is missing) and gives it as a head view: the 4x4 column-major matrix that
 * turns world directions into the device's frame.
 */
public class HeadTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final float[] rotation = new float[16];
    private volatile boolean ready;

    private HeadTracker(SensorManager sensorManager, Sensor sensor) {
        this.sensorManager = sensorManager;
        this.sensor = sensor;
    }

    /** Null when the device has no rotation sensor. */
    public static HeadTracker createFromContext(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return null;
        }
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        return sensor == null ? null : new HeadTracker(manager, sensor);
    }

    public void startTracking() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopTracking() {
        sensorManager.unregisterListener(this);
        ready = false;
    }

    /** True once a reading has come in since tracking started. */
    public boolean isReady() {
        return ready;
    }

    /** Writes the latest head view at offset; identity before the first reading. */
    public void getLastHeadView(float[] headView, int offset) {
        synchronized (rotation) {
            if (ready) {
                Matrix.transposeM(headView, offset, rotation, 0);
            } else {
                Matrix.setIdentityM(headView, offset);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (rotation) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            ready = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
