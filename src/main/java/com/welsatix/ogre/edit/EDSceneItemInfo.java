/*
 * Holds a root string and a list of ids, with helpers to add ids and to test whether one is
 * present, and converts itself to and from JSON. addId, setIdArray and isHasId all work on the
 * same IdArray list. setIdArray adds to that list rather than replacing it.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class EDSceneItemInfo {
    private static final String TAG = "EDSceneItemInfo";
    public List<String> IdArray = new ArrayList<String>();
    public String root = "";

    public List<String> getIdArray() {
        return IdArray;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void addId(String sId){
        IdArray.add(sId);
    }

    /**
     * Appends each element of the given list after the stored ones, keeping duplicates. For
     * example, with ["a"] stored, setIdArray(["b","c"]) leaves ["a","b","c"].
     */
    public void setIdArray(List<String> IdArray) {
        for(int i=0; i<IdArray.size(); i++){
            this.IdArray.add(IdArray.get(i));
        }
    }

    /**
     * Linear search with equals that stops at the first match. With ["a","b"] stored, isHasId("b")
     * returns true after two comparisons, and isHasId("c") returns false after checking both.
     */
    public boolean isHasId(String sId){
        boolean bRet = false;
        for (int i=0;i<IdArray.size();i++){
            if(IdArray.get(i).equals(sId)) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    //serialize json
    public static String serialInfo(EDSceneItemInfo info) {
        // Null input gives null. A serializer exception is printed, logged and also returned as
        // null.
        if(info == null) return null;

        String sJson = null;
        try {
            sJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return sJson;
    }

    public static EDSceneItemInfo deserialInfo(String sText) {
        // Rejects text that fails MTUtils.isValidString before parsing. A parse failure is logged
        // and yields null.
        if(!MTUtils.isValidString(sText)) return null;

        EDSceneItemInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, EDSceneItemInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
