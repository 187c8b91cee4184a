/*
 * Carries an edit style number and a save flag. It converts them to and from JSON through
 * MTJSONUtils, returning null instead of throwing, as the other edit info classes do.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDSaveResetInfo {

    private static final String TAG = "EDSaveResetInfo";

    public int nEditStyle = 0;
    /**
     * Defaults to 1, so a new instance has the save flag set, while nEditStyle starts at 0.
     */
    public int isSave = 1;

    /**
     * The accessor names getnEditStyle and setnEditStyle keep the lowercase n from the field name.
     */
    public int getnEditStyle() {
        return nEditStyle;
    }

    public void setnEditStyle(int nEditStyle) {
        this.nEditStyle = nEditStyle;
    }

    public int getIsSave() {
        return isSave;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }

    public static String serialInfo(EDSaveResetInfo nsEDSaveResetInfo) {
        if (nsEDSaveResetInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsEDSaveResetInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    /**
     * Returns null for text MTUtils.isValidString rejects and for any parse exception, which is
     * printed and logged.
     */
    public static EDSaveResetInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        EDSaveResetInfo nsEDSaveResetInfo = null;

        try {
            nsEDSaveResetInfo = MTJSONUtils.fromJson(strJson, EDSaveResetInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsEDSaveResetInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsEDSaveResetInfo;
    }
}
