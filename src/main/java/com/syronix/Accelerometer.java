/*
 * Turns accelerometer readings into one of four rotation angles and reports them to an optional
 * listener. start registers for accelerometer events at normal delay and resets direction to 0.
 * stop unregisters them. isListening keeps repeated start or stop calls from registering twice or
 * unregistering twice. The listener is called for every reading that passes the threshold, even
 * when the angle has not changed.
 */
package com.syronix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Accelerometer {
	private static final String TAG = "Accelerometer";
	
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 90;
	public static final int ROTATION_180 = 180;
	public static final int ROTATION_270 = 270;
	
	private SensorManager sensorManager = null;

	private boolean isListening = false;
	/**
	 * Last computed angle; stays ROTATION_0 until the first reading past the threshold after
	 * start.
	 */
	private int direction;
	private IDirectionListener directionListener;
	
	public interface IDirectionListener {
		void onDirectionChanged(int direction);
	}
	
	public Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		direction = ROTATION_0;
	}
	
	public void setDirectionListener(IDirectionListener directionListener) {
		this.directionListener = directionListener;
	}

	public void start() {
		if(isListening) return;
		
		isListening = true;
		direction = ROTATION_0;
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		if(!isListening) return;
		
		isListening = false;
		sensorManager.unregisterListener(sensorListener);
	}

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				
				// Needs more than 3 on x or y; a reading below that on both, as when the device
				// lies flat, leaves direction and the listener untouched. z is read but not used.
				if (Math.abs(x) > 3 || Math.abs(y) > 3) {
					// The larger axis wins. x=-8, y=2 gives ROTATION_90; x=1, y=9.5 gives
					// ROTATION_0; x=0.5, y=-6 gives ROTATION_180.
					if (Math.abs(x) > Math.abs(y)) {
						if (x > 0){
							direction = ROTATION_270;
						}else{
							direction = ROTATION_90;
						}
					} else {
						if(y > 0) direction = ROTATION_0;
						else direction = ROTATION_180;
					}
					
					if(null != directionListener){
						directionListener.onDirectionChanged(direction);
					}
					
				}
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	public int getDirection(){
		return direction;
	}

}
