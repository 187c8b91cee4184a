/*
 * Holds a list of mesh entries for a 3D photo configuration and converts it to and from JSON with
 * MTJSONUtils. Instead of throwing, it returns null when the input is null, invalid or fails to
 * convert.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * 3D照片 对应的 配置json
 */
public class MTOgreTotalInfo {
    private static final String TAG = "MTOgreTotalInfo";

    public static class MTMeshInfo {
        public String  styleName = "";       // 样式名称
        public String  subName = "";     // 子样式名称
        public String  meshName = "";      // 模型名称
        public String  materialName = "";    // 材质名称
        /**
         * Defaults to 1, so an entry counts as the default unless it is set otherwise.
         */
        public int  isDefault = 1;       // 是否为默认的第一张图
    }

    public static class MTMesh {
        public List<MTMeshInfo> meshArray = new ArrayList<MTMeshInfo>();
    }

    /**
     * Has no initializer, so it is null on a newly constructed instance.
     */
    public MTMesh   mesh;

   public static  String serialInfo(MTOgreTotalInfo packetInfo)
   {
       if(packetInfo== null)
           return null;

       String jsonValue = null;
       // Any exception is printed, logged and swallowed, which leaves null as the result.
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

   public static MTOgreTotalInfo deserialInfo(String header)
   {
       if(!MTUtils.isValidString(header))
          return null;

       MTOgreTotalInfo retInfo = null;

       try {
           retInfo = MTJSONUtils.fromJson(header, MTOgreTotalInfo.class);
       } catch (Exception e )
       {
           e.printStackTrace();
           LogDebug.e(TAG,"deserialGameInfo failed");
       }

       return retInfo;
   }
}
