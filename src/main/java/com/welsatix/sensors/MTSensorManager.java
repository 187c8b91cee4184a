/*
 * Wraps the Android SensorManager so that this object listens to a fixed set of motion and
 * position sensors and runs a HeadTracker alongside them. start enables the default sensors at
 * game rate and then the head tracker; stop unregisters everything and drops the tracker.
 * onSensorChanged copies each reading into a per-type array under the object lock, and the
 * synchronized getters read the orientation copy as a compass angle. The Context is held through
 * MTWeakRef and fetched with getRef at each use, so events are dropped and the tracker will not
 * start once that returns null.
 */
package com.welsatix.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welsatix.base.MTWeakRef;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTSensorManager implements  SensorEventListener{

    private static final String TAG = "MTSensorManager";
    private final MTWeakRef<Context> mWeakContext;

    /**
     * Filled only by checkSensors, with one entry per sensor listed for TYPE_ALL, so it stays
     * empty unless the two-argument constructor ran with check set.
     */
    private List<MTSensorInfo> mSupportSensorInfos = new ArrayList<>();
    /**
     * Null when the constructor got a null Context; every enable and disable path tests it before
     * use.
     */
    private SensorManager mSensorManager;

    public MTSensorManager(Context context){
        mWeakContext = new MTWeakRef<Context>(context);
        if (context!=null) {
            mSensorManager= (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        else{
            mSensorManager = null;
            LogDebug.e(TAG,"init sensor mananger failed");
        }
    }

    /**
     * Same setup as the one-argument constructor; with check true it also catalogues the device's
     * sensors, which calls mSensorManager directly.
     */
    public MTSensorManager(Context context,boolean check){
        mWeakContext = new MTWeakRef<Context>(context);
        if (context!=null) {
            mSensorManager= (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        else{
            mSensorManager = null;
            LogDebug.e(TAG,"init sensor mananger failed");
        }
        if (check) {
            checkSensors();
        }
    }



    /**
     * Sensor types enabled by start; TYPE_ORIENTATION is the one that feeds the compass getters.
     */
    public static final int[] mDefaultSensors = {
            Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ORIENTATION,
            Sensor.TYPE_GYROSCOPE,

    };
    /**
     * enableSensors as shown always returns 0, so the head tracker is always attempted; the result
     * is 0 or the code from enableHeadTracker.
     */
    public int start(){
        int ret = enableSensors(mDefaultSensors);
        if (ret==0) {
            ret = enableHeadTracker();
        }
        return ret;
    }

    public void stop(){
        disableSensorAll();
        disableHeadTracker();
    }

    public int enableSensors(int[] types){
        return enableSensors(types, SensorManager.SENSOR_DELAY_GAME);
    }
    /**
     * Each type is tried on its own; a type with no default sensor only logs, and the loop goes
     * on.
     */
    public int enableSensors(int[] types,int rate){
        for (int type:types) {
            enableSensor(type,rate);
        }
        return 0;
    }
    public int enableSensor(int type){
        return enableSensor(type,SensorManager.SENSOR_DELAY_GAME);
    }
    /**
     * Returns -22 when the manager is missing or the device has no default sensor of this type,
     * otherwise registers this listener at the given rate and returns 0.
     */
    public int enableSensor(int type,int rate){
        Sensor sensor = null;
        if (mSensorManager!=null) {
             sensor = mSensorManager.getDefaultSensor(type);
        }
        if (sensor==null){
            LogDebug.i( TAG,"enableSensor failed, type:"+type);
            return -22;
        }
        mSensorManager.registerListener(this,sensor,rate);
        return 0;
    }
    /**
     * Unregisters only this type's default sensor; a missing manager or sensor makes this a silent
     * no-op.
     */
    public void disableSensor(int type){
        Sensor sensor = null;
        if (mSensorManager!=null) {
            sensor = mSensorManager.getDefaultSensor(type);
        }
        if (sensor==null){
            return ;
        }
        mSensorManager.unregisterListener(this,sensor);
    }
    /**
     * Dropping these arrays makes the next events size them afresh; mOrientationValues and
     * mIsOrientReady are left as they were, so the compass getters keep the last reading.
     */
    public void disableSensorAll(){
        if (mSensorManager!=null) {
            mSensorManager.unregisterListener(this);
        }
        mAccelerometerValues = null;
        mGroscopeValues = null;
        mMagneticFieldValues = null;
    }


    private HeadTracker mHeadTracker;
    /**
     * Returns -21 if the weak Context is gone and -16 if HeadTracker.createFromContext yields
     * null; otherwise it starts tracking and returns 0.
     */
    public   int enableHeadTracker(){
        Context context = mWeakContext.getRef();
        if (context ==null) return -21;
        LogDebug.i( TAG,"enableHeadTracker entry");
        mHeadTracker = HeadTracker.createFromContext(context);
        if (mHeadTracker !=null){
            mHeadTracker.startTracking();
        }
        else{
            return -16;
        }
        return 0;
    }
    /**
     * Stops tracking if a tracker exists and clears the transform and quaternion, so
     * getHeadTrackerQuaternion returns null until the tracker is enabled again.
     */
    public void disableHeadTracker(){
        LogDebug.i( TAG,"disableHeadTracker entry");
        if (mHeadTracker !=null){
            mHeadTracker.stopTracking();
        }
        mHeadTracker  = null;
        mHeadTransform = null;
        mHeadQuaternion = null;
    }
    private HeadTransform mHeadTransform = new HeadTransform();
    private float [] mHeadQuaternion;
    /**
     * Returns null until enableHeadTracker succeeds; after that it fills the same four-element
     * array on every call, so a caller's array is overwritten by the next call.
     */
    public float[] getHeadTrackerQuaternion(){
        if (mHeadTracker==null){
            return null;
        }
        if (mHeadQuaternion ==null){
            mHeadQuaternion = new float[4];
        }
        // cleared by disableHeadTracker, so recreate after a restart
        if (mHeadTransform ==null){
            mHeadTransform = new HeadTransform();
        }

        // The tracker writes its latest head view matrix into the transform, which then converts
        // that matrix into the quaternion.
        mHeadTracker.getLastHeadView(mHeadTransform.getHeadView(), /*offset=*/ 0);
        mHeadTransform.getQuaternion(mHeadQuaternion,0);
        return mHeadQuaternion;
    }

    private float[] mAccelerometerValues;
    private float[] mGroscopeValues;
    private float[] mMagneticFieldValues;
    private float [] mOrientationValues;
    /**
     * Synchronized so the getters never see an array mid-copy; each array is allocated on the
     * first event of its type and sized from event.values.length.
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        Context context = mWeakContext.getRef();
        if (context ==null) return;

        switch (event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER: //加速度传感器accelerometer
                if (mAccelerometerValues==null) {
                    mAccelerometerValues = new float[event.values.length];
                }
                for (int i = 0; i < event.values.length; i++) {
                    mAccelerometerValues[i] = event.values[i];
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD: //地磁场传感器magnetic field
                if (mMagneticFieldValues==null) {
                    mMagneticFieldValues = new float[event.values.length];
                }
                for (int i = 0; i < event.values.length; i++) {
                    mMagneticFieldValues[i] = event.values[i];
                }
                LogDebug.i( TAG,"mMagneticFieldValues x:" + mMagneticFieldValues[0] + ", y:" + mMagneticFieldValues[1]+ ", z:" + mMagneticFieldValues[2]);
                break;

            case Sensor.TYPE_ORIENTATION://orientation
                if (mOrientationValues==null) {
                    mOrientationValues = new float[event.values.length];
                }
                for (int i = 0; i < event.values.length; i++) {
                    // Reverses the direction and folds the result into 0 to 360: a reading of 90
                    // becomes 270, 0 becomes 360 % 360 = 0, and -10 becomes 370 % 360 = 10.
                    mOrientationValues[i] = (360-event.values[i])%360;
                }
                // Set on the first orientation event, and nothing in this class resets it, so
                // isCompassReady stays true afterwards.
                mIsOrientReady = true;
                LogDebug.i( TAG,"mOrientationValues x:" + mOrientationValues[0] + ", y:" + mOrientationValues[1] + ", z:" + mOrientationValues[2]);
                break;
            case Sensor.TYPE_GYROSCOPE:
                if (mGroscopeValues==null) {
                    mGroscopeValues = new float[event.values.length];
                }
                for (int i = 0; i < event.values.length; i++) {
                    mGroscopeValues[i] = event.values[i];
                }
                LogDebug.i( TAG,"mGroscopeValues x:" + mGroscopeValues[0] + ", y:" + mGroscopeValues[1]+ ", z:" + mGroscopeValues[2]);
                break;
        }
        // Once both accelerometer and magnetic readings exist, every event recomputes R and I;
        // getOrientation then turns R into azimuth, pitch and roll in radians, and the azimuth is
        // converted to degrees.
        if(mAccelerometerValues != null && mMagneticFieldValues != null) {
            boolean hasValidValues = SensorManager.getRotationMatrix(R, I, mAccelerometerValues, mMagneticFieldValues);
            if(hasValidValues) {
                float[] values = new float[3];
                SensorManager.getOrientation(R, values);

                float aziDegree = (float) Math.toDegrees(values[0]);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * 3x3 matrices stored as nine floats, reused across events rather than allocated per event.
     */
    private float[] R = new float[9];
    private float[] I = new float[9];

    private boolean mIsOrientReady = false;
    public synchronized boolean isCompassReady(){
        return mIsOrientReady;
    }
    /**
     * Returns the first orientation value, the remapped azimuth in degrees, or 0 before any
     * orientation event.
     */
    public synchronized float getCompassAngle(){
        if (mOrientationValues!=null) {
            return mOrientationValues[0];
        }
        return 0;
    }
    /**
     * Returns the live array that onSensorChanged keeps overwriting rather than a snapshot, or
     * null before any orientation event.
     */
    public synchronized float[] getOrientation(){
        if (null!=mOrientationValues) {
            return (mOrientationValues);
        }
        return null;
    }

    /**
     * Builds one MTSensorInfo per listed sensor and logs the type and name of each in a single
     * message.
     */
    private void checkSensors() {
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        String text="sensor info:"+"\n";
        for (Sensor sensor:sensors)  {
            MTSensorInfo info = new MTSensorInfo();
            info.mType = sensor.getType();
            info.mName = sensor.getName();
            info.mVendor = sensor.getVendor();
            mSupportSensorInfos.add(info);
            text += ", type:" + sensor.getType()+", name:"+sensor.getName()+"\n";
        }
        LogDebug.i( TAG,"checkSensors"+text);
    }
    /**
     * Inner class, so each instance is tied to an enclosing MTSensorManager; it only holds type,
     * name and vendor.
     */
    public class MTSensorInfo{
        public int mType;
        public String mName ;
        public String mVendor ;
    }
}
