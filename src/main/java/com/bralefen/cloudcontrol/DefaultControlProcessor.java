/*
 * Stores the entry's value unchanged as a string preference under the entry's key.
 */
package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

public class DefaultControlProcessor extends ProcessOnlyProcessor {
    @Override
    protected void applyInfo(ControlDBInfo dbInfo) {
        PreferenceManagerLite.setString(dbInfo.key,dbInfo.value);
    }
}
