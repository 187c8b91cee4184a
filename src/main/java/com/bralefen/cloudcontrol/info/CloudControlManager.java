package com.bralefen.cloudcontrol.info;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

public class CloudControlManager {

    /**
     * Reads a stored switch value; "0" means off, any other non-empty value means on,
     * and a missing or unreadable value falls back to {@code def}.
     */
    public static boolean isSwitchEnabled(String key, boolean def){
        boolean swich = def;
        // Any exception from the preference lookup is swallowed, so the caller always gets def
        // instead.
        try {
            String value = PreferenceManagerLite.getString(key);
            if (!TextUtils.isEmpty(value)) {
                swich = !value.equals("0");
            }
        }catch (Exception e){}
        return swich;
    }

}
