/*
 * Result hooks that hand a KSetting to onSuccess or an int code to onFailure.
 */
package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.control.KSetting;

public abstract class KCompereSettingCallBack {
    public abstract void onSuccess(KSetting setting);
    public abstract void onFailure(int code);
}
