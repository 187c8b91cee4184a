/*
 * Starts a head tracker from a Context and turns its latest head view into an orientation. Each
 * getter first pulls the newest head view into a HeadTransform, then copies the quaternion and the
 * Euler angles into reused buffers. init must succeed before reads return data. mRendererStarted
 * keeps repeated init or release calls from starting or stopping tracking twice.
 */
package com.welsatix.sensors;

import android.content.Context;

import com.nativecore.utils.LogDebug;

public class TrackSensor
{
    private static final String TAG = "TrackSensor";

    private HeadTransform mHeadTransform;  // Holds current 3D transformation from head tracker
    private boolean mRendererStarted = false;
    private HeadTracker mHeadTracker;  // Null until init succeeds

    /**
     * These buffers are handed out directly, so callers see them change on the next read.
     */
    private float[] m_quaternion = new float[4];
    private float[] m_angle = new float[3];
    private float[] m_degree = new float[3];

    public int init(Context context)
    {
        // A repeated init skips creating a tracker but still resets the quaternion to identity.
        if (!mRendererStarted) {  // Is awake?
            mHeadTracker = HeadTracker.createFromContext(context);

            if (mHeadTracker == null) return -1;

            mHeadTransform = new HeadTransform();

            LogDebug.i(TAG, "startTracking");
            mHeadTracker.startTracking();
            mRendererStarted = true; // Is awake
        }

        // Identity quaternion
        m_quaternion[0] = 0;
        m_quaternion[1] = 0;
        m_quaternion[2] = 0;
        m_quaternion[3] = 1;

        return 0;
    }

    public float[] getQuaternion()
    {
        getView();
        return m_quaternion;
    }

    public float[] getEulerAngle()
    {
        getView();
        // Angles arrive in radians, so a reading of π/2 is reported as 90.
        m_degree[0] = (float)Math.toDegrees(m_angle[0]);
        m_degree[1] = (float)Math.toDegrees(m_angle[1]);
        m_degree[2] = (float)Math.toDegrees(m_angle[2]);

        return m_degree;
    }

    public boolean isReady()
    {
        if(!mRendererStarted)return false;

        // mHeadTracker is non-null here, because mRendererStarted becomes true only after creation
        // succeeds.
        return mHeadTracker.isReady();
    }

    public float[] getView()
    {
        float[] headView = null;
        // Before a successful init, this returns null and leaves the buffers unchanged.
        if (mHeadTracker != null) {  // Ready to track
            headView = mHeadTransform.getHeadView();
            mHeadTracker.getLastHeadView(headView, 0);

            mHeadTransform.getQuaternion(m_quaternion,0);
            mHeadTransform.getEulerAngles(m_angle, 0);
            LogDebug.i(TAG,"angle x  " + Math.toDegrees(m_angle[0]) + " y " + Math.toDegrees(m_angle[1]) + " z " + Math.toDegrees(m_angle[2]));
        }

        return headView;
    }

    public void release()
    {
        // Tracking is stopped, but mHeadTracker is kept, so getView still reads from it
        // afterwards.
        if (mRendererStarted) {  // Is awake?
            mRendererStarted = false;  // Now asleep
            if (mHeadTracker != null) {
                mHeadTracker.stopTracking();
                LogDebug.i(TAG, "stopTracking");
            }
        }
    }


}
