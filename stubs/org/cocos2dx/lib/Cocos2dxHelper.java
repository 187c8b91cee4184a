// Stand-in for the Cocos2d-x engine's Java helper (org.cocos2dx.lib: engine life cycle and the sensor values it reads), an engine that is not rebuilt: no sensors are read.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    public static void init(Context context) { }
    public static void onResume() { }
    public static void onPause() { }
    public static void onStop() { }
    public static void onDestroy() { }

    /** Sensor readings; zero, as no sensor is listened to. */
    public static float[] getAccelerometerValues() { return new float[3]; }
    public static float[] getGyroscopeValues() { return new float[3]; }
    public static float[] getRotationVectorValues() { return new float[4]; }
}
