/*
 * Holds a list of effect actions and converts it to and from JSON through MTJSONUtils; both static
 * converters return null on rejected input or on any exception instead of throwing.
 */
package com.welsatix.effect;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTEffectInfo {
    private static final String TAG = "MTEffectInfo";
    private List<MTAction> actions;

    /**
     * Replaces any existing actions with a scale action holding items (0.0, 1.0) and (1.3, 1.0)
     * plus an anchor action with no items added, then writes the JSON form to sdcard/tex.txt; it
     * always returns 0.
     */
    public int init() {
        actions = new ArrayList<>();
        MTScaleAction scale = new MTScaleAction(null);
        scale.addTrackItem(new MTScaleAction.MTFValueItem(0.0, 1.0));
        scale.addTrackItem(new MTScaleAction.MTFValueItem(1.3, 1.0));


        actions.add(scale);

        MTAnchorAction anchorAction=new MTAnchorAction(null);
        actions.add(anchorAction);
        MTFileUtils.writeFileString("sdcard/tex.txt",serialInfo(this));
        return 0;
    }

    /**
     * Null input gives null; a serialization exception is logged and also gives null.
     */
    public static String serialInfo(MTEffectInfo info) {
        String s = null;
        if (info == null) {
            return s;
        }
        try {
            s = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return s;
    }

    /**
     * Strings rejected by MTUtils.isValidString give null without parsing; a parse exception is
     * logged and gives null.
     */
    public static MTEffectInfo deserialInfo(String json) {
        MTEffectInfo info = null;
        if (!MTUtils.isValidString(json)) {
            return info;
        }
        try {
            info = MTJSONUtils.fromJson(json, MTEffectInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "de failed");
        }
        return info;
    }
}
