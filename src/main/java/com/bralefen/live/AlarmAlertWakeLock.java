/*
 * Holds up to three process-wide wake locks in static fields. Each acquire method creates and
 * acquires its own lock only when that field is empty, so repeated calls do not stack. releaseAll
 * releases whichever locks are held and clears the fields, so one releaseAll balances any mix of
 * earlier acquisitions.
 */
package com.bralefen.live;

import android.content.Context;
import android.os.PowerManager;

public final class AlarmAlertWakeLock {
    private static PowerManager.WakeLock wakeupWakeLock = null;
    private static PowerManager.WakeLock screenOnWakeLock = null;
    private static PowerManager.WakeLock partialWakeLock = null;

    /**
     * Dim-screen lock that turns the screen on when acquired; ON_AFTER_RELEASE keeps the screen
     * lit briefly after release. acquire() has no timeout, so the lock stays held until
     * releaseAll.
     */
    public static void acquireWakeupLock(Context context) {
        if (wakeupWakeLock != null) {
            return;
        }
        PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeupWakeLock =
                pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, "MyActivity");
        wakeupWakeLock.acquire();
    }

    /**
     * Full wake lock keeps the screen and keyboard backlight at full brightness while held.
     */
    public static void acquireScreenOnLock(Context context) {
        if (screenOnWakeLock != null) {
            return;
        }
        PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenOnWakeLock =
                pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, "MyActivity");
        screenOnWakeLock.acquire();
    }
    
    /**
     * Partial lock keeps only the CPU running; the screen may still turn off.
     */
    public static void acquirePartialLock(Context context){
    	if (partialWakeLock != null) {
            return;
        }
    	PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    	partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyActivity"); 
    	partialWakeLock.acquire();  
    }

    /**
     * Each field is reset to null after release so that the matching acquire method can take a
     * fresh lock on its next call.
     */
    public static void releaseAll() {
        if (wakeupWakeLock != null) {
            wakeupWakeLock.release();
            wakeupWakeLock = null;
        }
        if (screenOnWakeLock != null) {
            screenOnWakeLock.release();
            screenOnWakeLock = null;
        }
        if(partialWakeLock != null){
        	partialWakeLock.release();
        	partialWakeLock = null;
        }

    }
}
