/*
 * Wraps a native physics world by its handle. init creates it, step advances it, buildConstraint
 * joins two rigid handles described by a JSON string, and destroy frees it. Every native call is
 * guarded by isValid, so a zero handle makes them no-ops or -1. For debug drawing,
 * setDebugDrawEnabled opens or closes the native drawer and owns a PTDebugDrawer. drawDebug wraps
 * nativeGetDrawerInfo between that drawer's begin and end, and drawLine forwards each reported
 * line.
 */
package net.melraro.physical;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.nativecore.utils.LogDebug;

public class PTNativeWorld extends PTNativeParent {
    private static final String TAG = "PTNativeWorld";

    private PTDebugDrawer debugDrawer;
    /**
     * Reused for every line, so the drawer gets the same vector objects on each call.
     */
    private Vector3 debugFrom = new Vector3(), debugTo = new Vector3();
    private Vector3 debugColor = new Vector3();

    public void drawDebug(Camera camera) {
        if (debugDrawer != null && isValid()) {
            debugDrawer.begin(camera);
            long ntime = System.currentTimeMillis();
            // Lines are reported here, between begin and end of the drawer.
            nativeGetDrawerInfo(handle);
            long dtime = System.currentTimeMillis();
            debugDrawer.end();
            long etime = System.currentTimeMillis();
            LogDebug.i(TAG, "drawer diff " + (dtime - ntime) + " " + (etime - dtime) + " total " + (etime - ntime));
        }
    }

    public void setDebugDrawEnabled(boolean enabled) {
        if (isValid()) {
            if (enabled) {
                // Enabling again keeps the existing drawer but still reopens the native drawer.
                if (debugDrawer == null)
                    debugDrawer = new PTDebugDrawer();
                nativeOpenDrawer(handle);
            } else {
                // Closes the native drawer even if it was never opened.
                nativeCloseDrawer(handle);
                if (debugDrawer != null) {
                    debugDrawer.dispose();
                    debugDrawer = null;
                }
            }
        }
    }

    public int init() {
        int ret = nativeInit();
        if (ret < 0) {
            LogDebug.e(TAG, "phy world init failed");
        } else {
            // A non-negative native result that leaves the handle at zero still counts as failure.
            if (!isValid())
                ret = -1;
        }
        return ret;
    }

    public int buildConstraint(long parentRigid, long childRigid, String jsonStr) {
        if (!isValid())
            return -1;
        return nativeBuildConstraint(handle, parentRigid, childRigid, jsonStr);
    }

    public void step(float deltaTime) {
        if (isValid())
            nativeStep(handle, deltaTime);
    }

    // Invoked from native code for each debug line
    private int drawLine(float fromX, float fromY, float fromZ, float toX, float toY, float toZ, float colorX, float colorY, float colorZ) {
        // Lines that arrive with no drawer are dropped; the result is always 0.
        if (debugDrawer != null) {
            debugFrom.set(fromX, fromY, fromZ);
            debugTo.set(toX, toY, toZ);
            debugColor.set(colorX, colorY, colorZ);
            debugDrawer.drawLine(debugFrom, debugTo, debugColor);
        }
        return 0;
    }

    public void destroy() {
        if (debugDrawer != null) {
            debugDrawer.dispose();
            debugDrawer = null;
        }

        if (isValid())
            nativeDone(handle);
    }

    private native int nativeInit();

    private native int nativeBuildConstraint(long handle, long parentRigid, long childRigid, String jsonStr);

    private native void nativeStep(long handle, float deltaTime);

    private native int nativeDone(long handle);

    private native void nativeOpenDrawer(long handle);

    private native void nativeCloseDrawer(long handle);

    private native void nativeGetDrawerInfo(long handle);
}
