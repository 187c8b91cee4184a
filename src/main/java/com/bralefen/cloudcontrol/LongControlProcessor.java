/*
 * Parses the entry's value as a long, falling back to the constructor's default when parsing
 * fails, and stores it as a long preference under the entry's key.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.NumberUtils;

// 长整型配置的处理器
public class LongControlProcessor extends ProcessOnlyProcessor {

    private long defaultValue;
    public LongControlProcessor(long defaultValue){
        this.defaultValue = defaultValue;
    }

    @Override
    public void applyInfo(ControlDBInfo dbInfo) {
        // A null entry, empty key or empty value writes nothing, so the previous preference stays.
        if (dbInfo == null || TextUtils.isEmpty(dbInfo.key) || TextUtils.isEmpty(dbInfo.value)) return;
        long value = NumberUtils.parseLong(dbInfo.value,defaultValue);
        PreferenceManagerLite.setLong(dbInfo.key,value);
    }

}
