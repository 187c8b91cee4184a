/*
 * Holds the objects picked from an id map, each as an encoded id with a distance, and builds
 * itself from a JSON string through MTJSONUtils. The static parser returns null on invalid input
 * or, after logging, on a parse failure.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从id图中，识别到的物体信息
 */
public class MTPickResHolder {
    private final static String   TAG = "MTPickResHolder";

    public static class MTPickUpInfo{

        public int id = 0;     // idmap中保存的编码id
        public  float dist = 0.0f;          // 当前目标id中心距离屏幕中心的距离
    }

    /**
     * Defaults to "1.0"; only a getter is provided.
     */
    public String   version = "1.0";
    public List<MTPickUpInfo>  pickUpInfo = new ArrayList<MTPickUpInfo>();            // 保存多个目标的资源物体

    /**
     * Returns the pickUpInfo field itself, so callers read the parsed entries directly;
     * setResbeans swaps in another list.
     */
    public List<MTPickUpInfo> getResbeans() {
        return pickUpInfo;
    }

    public void setResbeans(List<MTPickUpInfo> resbeans) {
        this.pickUpInfo = resbeans;
    }

    public String getVersion() {
        return version;
    }

    public static MTPickResHolder deserialInfo(String header)
    {
       if(!MTUtils.isValidString(header))
          return null;

       MTPickResHolder retInfo = null;

       // Any parse exception is printed and logged, and null is returned.
       try {
           retInfo = MTJSONUtils.fromJson(header, MTPickResHolder.class);
       } catch (Exception e )
       {
           e.printStackTrace();
           MTLog.e(TAG,"deserialInfo failed");
       }

       return retInfo;
   }
}
