/*
 * Parses the entry's value as a float, falling back to the constructor's default when parsing
 * fails, and stores it as a float preference under the entry's key.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.NumberUtils;

// 浮点型配置的处理器
public class FloatControlProcessor extends ProcessOnlyProcessor {

    private final float defaultValue;
    public FloatControlProcessor(float defaultValue){
        this.defaultValue = defaultValue;
    }

    @Override
    public void applyInfo(ControlDBInfo dbInfo) {
        // A null entry, empty key or empty value writes nothing, so the previous preference stays.
        if (dbInfo == null || TextUtils.isEmpty(dbInfo.key) || TextUtils.isEmpty(dbInfo.value)) return;
        float value = NumberUtils.parseFloatOr(dbInfo.value,defaultValue);
        PreferenceManagerLite.setFloat(dbInfo.key,value);
    }
}
