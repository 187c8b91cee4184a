/*
 * Parses the entry's value as an int, falling back to the constructor's default when parsing
 * fails, and stores it as an int preference under the entry's key.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.NumberUtils;

// 整型配置的处理器
public class IntControlProcessor extends ProcessOnlyProcessor {

    protected final int defaultValue;
    public IntControlProcessor(int defaultValue){
        this.defaultValue = defaultValue;
    }

    @Override
    public void applyInfo(ControlDBInfo dbInfo) {
        // A null entry, empty key or empty value writes nothing, so the previous preference stays.
        if (dbInfo == null || TextUtils.isEmpty(dbInfo.key) || TextUtils.isEmpty(dbInfo.value)) return;
        int value = NumberUtils.parseInt(dbInfo.value,defaultValue);
        PreferenceManagerLite.setInt(dbInfo.key,value);
    }
}
