/*
 * Wraps a single head-tracking sensor behind synchronized methods so that open, close and reads
 * from different threads do not overlap. The Context is held only weakly, so opening fails with -1
 * once it has been collected. Reads return null or false unless the last open succeeded.
 */
package com.welsatix.sensors;

import android.content.Context;

import com.welsatix.base.MTWeakRef;
import com.welsatix.utils.MTLog;

public class SensorCtrl {
    private static final String TAG = "SensorCtrl";

    private MTWeakRef<Context> mWeakContext;

    public SensorCtrl(Context context) {
        mWeakContext = new MTWeakRef<>(context);
    }

    /**
     * Set only after init succeeds and cleared by every close, so the getters ignore a half-built
     * tracker.
     */
    private boolean m_bHeadTrackUsed = false;
    private TrackSensor m_headTrack = null;

    public synchronized int openHeadTrack() {
        Context context = mWeakContext.getRef();
        if(context == null) return -1;
        // Opening again releases the previous tracker first, so its tracking stops before a new
        // one starts.
        if (m_headTrack != null) {
            closeHeadTrack();
        }
        m_headTrack = new TrackSensor();
        int res = m_headTrack.init(context);
        if(res < 0) {
            MTLog.e(TAG,"head track init fail");
            // On failure the new tracker is released and dropped, and the negative code from init
            // is passed through to the caller.
            closeHeadTrack();
            return res;
        }
        m_bHeadTrackUsed = true;
        return res;
    }

    public synchronized void closeHeadTrack() {
        m_bHeadTrackUsed = false;
        if (m_headTrack != null) {
            m_headTrack.release();
            m_headTrack = null;
        }
    }

    /**
     * The returned array is the tracker's internal buffer, so later calls overwrite it.
     */
    public synchronized float[] getHeadTrackQuaternion() {
        if (m_bHeadTrackUsed && m_headTrack != null) {
            return m_headTrack.getQuaternion();
        }
        return null;
    }

    public synchronized float[] getEulerAngle() {
        if (m_bHeadTrackUsed && m_headTrack != null) {
            return m_headTrack.getEulerAngle();
        }
        return null;
    }

    public synchronized boolean isReady() {
        if (m_bHeadTrackUsed && m_headTrack != null) {
            return m_headTrack.isReady();
        }
        return false;
    }

}
