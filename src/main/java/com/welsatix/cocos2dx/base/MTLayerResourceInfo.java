package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;

/** One resource of a game layer, handed to the engine as JSON. */
public class MTLayerResourceInfo implements Cloneable {
    private static final String TAG = "MTLayerResourceInfo";

    @Override
    public MTLayerResourceInfo clone() {
        try {
            return (MTLayerResourceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            return new MTLayerResourceInfo();
        }
    }

    /** Null input or a serialization exception gives null. */
    public static String serialInfo(MTLayerResourceInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return MTJSONUtils.toJson(info);
        } catch (Exception e) {
            MTLog.e(TAG, "serialInfo failed");
            return null;
        }
    }
}
