/*
 * Keeps two process-wide flags: whether hardware use counts as supported and whether it is
 * enabled. Both start from the API level when the class loads. refreshHardwareSupported later
 * recomputes support from the API level and BlackWhiteList, while the enabled flag changes only
 * through setHardwareEnabled.
 */
package com.bralefen.live.config;

import android.os.Build;

import com.bralefen.cloudcontrol.BlackWhiteList;

public class HardwareSupport {
    public static boolean hardwareSupported = true;
    private static boolean hardwareEnabled = true;
    
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	hardwareSupported = true;
        } else {
        	hardwareSupported = false;
        }
        // Enabled starts equal to the load-time support value, and later refreshes do not change
        // it.
        hardwareEnabled = hardwareSupported;
    }
    
    public static boolean refreshHardwareSupported() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		hardwareSupported = true;
    	} else {
    		hardwareSupported = false;
    	}
    	// Levels 19 and 20 count as supported only if whitelisted, and from 21 on unless
    	// blacklisted; at 18 or below the false set above stands.
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
    		hardwareSupported = BlackWhiteList.getWhiteListHardEncode();
    		
		}else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			hardwareSupported = !BlackWhiteList.getBlackListHardEncode();
		}
    	return hardwareSupported;
    }
    
    /**
     * Recomputes on every call, so each call consults BlackWhiteList again.
     */
    public static boolean isHardwareSupported() {
    	refreshHardwareSupported();
        return hardwareSupported;
    }
    
    public static boolean isHardwareEnabled() {
        return hardwareEnabled;
    }
    
    public static void setHardwareEnabled(boolean enabled) {
        hardwareEnabled = enabled;
    }
}
