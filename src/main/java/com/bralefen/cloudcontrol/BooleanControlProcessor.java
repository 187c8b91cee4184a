/*
 * Stores a cloud-control flag as a boolean in PreferenceManagerLite under the control's own key.
 * It stores true only when the trimmed value parses to exactly 1, so "2" stores false; a null
 * record or empty value leaves the stored flag untouched.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.NumberUtils;

/**
 * Description: 对存储boolean类型的控制参数的处理
 */
public class BooleanControlProcessor extends ProcessOnlyProcessor {

    @Override
    protected void applyInfo(ControlDBInfo info) {
        if (info == null || TextUtils.isEmpty(info.key) || TextUtils.isEmpty(info.value)) {
            return;
        }
        String trValue = info.value.trim();
        int intValue = NumberUtils.parseInt(trValue, 0);
        PreferenceManagerLite.setBoolean(info.key, intValue == 1);
    }
}
