/*
 * Carries a version number and a layer style name and converts them to and from JSON with
 * MTJSONUtils. Both static helpers return null on null or invalid input, or after logging any
 * conversion exception.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

/**
 *当前json版本号
 */
public class MTOgreVerify {
    private static final String TAG = "MTOgreVerify";
    /**
     * 0 on a new instance; layerStyle starts as an empty string.
     */
    public  int      version = 0;
    public  String   layerStyle = "";

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLayerStyle() {
        return layerStyle;
    }

    public void setLayerStyle(String layerStyle) {
        this.layerStyle = layerStyle;
    }

    public static String serialInfo(MTOgreVerify packetInfo)
    {
        if(packetInfo== null)
            return null;

        String jsonValue = null;
        try
        {
            jsonValue = MTJSONUtils.toJson(packetInfo);
        }
        catch (Exception e)
        {

            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");
        }
        return jsonValue;
    }

    /**
     * Callers must check for null, which covers both unusable input and a parse failure.
     */
    public static MTOgreVerify deserialInfo(String header)
    {
        if(!MTUtils.isValidString(header))
            return null;

        MTOgreVerify retInfo = null;

        try {
            retInfo = MTJSONUtils.fromJson(header, MTOgreVerify.class);
        } catch (Exception e )
        {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }

        return retInfo;
    }
}
