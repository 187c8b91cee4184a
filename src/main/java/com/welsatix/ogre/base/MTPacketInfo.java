/*
 * Describes a packet configuration as nested plain objects that MTJSONUtils converts to and from
 * JSON. It holds a version string, a base resource path and a system block with reference size,
 * aim point, camera and a list of techniques; each technique has an emitter plus collision, fade
 * and angle affectors. Leaf classes supply defaults through field initializers, while
 * object-valued fields start null and must be assigned before use. Serialization and parsing both
 * return null on null or invalid input or on failure, after logging.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTPacketInfo {
    private static final String TAG = "MTEntityInfo";
    public     String   version = "";
    /**
     * Null on a new instance until setBaseRes assigns it.
     */
    public     MTBaseResInfo BaseRes;
    /**
     * Null on a new instance, so callers of getSystem must handle null.
     */
    public     MTSystemInfo system;

    public static class MTSystemInfo{

        // 版本号
        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Defaults to "1.0" and is separate from the outer packet's version string, which defaults
         * to empty.
         */
        public String version =  "1.0";

        // 参考尺寸
        public float getReference() {
            return reference;
        }

        public void setReference(float reference) {
            this.reference = reference;
        }

        /**
         * Defaults to 640.0.
         */
        public float reference = 640.0f;

        // 视野方向相关信息
        public MTaimPointInfo  aimPoint;

        /**
         * Returns null until setAimPoint is called, because the field has no initializer.
         */
        public MTaimPointInfo getAimPoint() {
            return aimPoint;
        }

        public void setAimPoint(MTaimPointInfo aimPoint) {
            this.aimPoint = aimPoint;
        }

        // 相机参数信息
        public MTcameraInfo camera;

        /**
         * Returns null until setCamera is called, because the field has no initializer.
         */
        public MTcameraInfo getCamera() {
            return camera;
        }

        public void setCamera(MTcameraInfo camera) {
            this.camera = camera;
        }

        /**
         * Starts as an empty list so addTechnique can append at once; setTechnique replaces the
         * list object itself.
         */
        public List<MTtechniqueInfo> technique =  new ArrayList<MTtechniqueInfo>();

        public List<MTtechniqueInfo> getTechnique() {
            return technique;
        }

        public void setTechnique(List<MTtechniqueInfo> technique) {
            this.technique = technique;
        }

        /**
         * Appends to whichever list is current: the initial empty one or the one last passed to
         * setTechnique.
         */
        public void addTechnique(MTtechniqueInfo technique) {
            this.technique.add(technique);
        }

        /**
         * By default the point sits at 0.5, 0.5 with radius 0.
         */
        public static class MTaimPointInfo{

           public float  posx = 0.5f;
           public float  posy = 0.5f;
           public float  radius = 0.0f;

            public float getPosx() {
                return posx;
            }

            public void setPosx(float posx) {
                this.posx = posx;
            }

            public float getPosy() {
                return posy;
            }

            public void setPosy(float posy) {
                this.posy = posy;
            }

            public float getRadius() {
                return radius;
            }

            public void setRadius(float radius) {
                this.radius = radius;
            }
        }

        /**
         * Holds a single field, fovy, which defaults to 90.0.
         */
        public static class MTcameraInfo{

           public float  fovy = 90.0f;

            public float getFovy() {
                return fovy;
            }

            public void setFovy(float fovy) {
                this.fovy = fovy;
            }
        }

        /**
         * Groups one technique's count and scale with its emitter and affector objects. The five
         * object fields start null and are filled through their setters.
         */
        public static class MTtechniqueInfo{

          public String  name = "";      // 技法名称

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getTotalCnt() {
                return totalCnt;
            }

            public void setTotalCnt(int totalCnt) {
                this.totalCnt = totalCnt;
            }

            public float getScale() {
                return scale;
            }

            public void setScale(float scale) {
                this.scale = scale;
            }

            public MTemitterInfo getEmitter() {
                return emitter;
            }

            public void setEmitter(MTemitterInfo emitter) {
                this.emitter = emitter;
            }

            public MToutCollisonInfo getAffectorOutCollision() {
                return affectorOutCollision;
            }

            public void setAffectorOutCollision(MToutCollisonInfo affectorOutCollision) {
                this.affectorOutCollision = affectorOutCollision;
            }

            public MTinCollisonInfo getAffectorInCollision() {
                return affectorInCollision;
            }

            public void setAffectorInCollision(MTinCollisonInfo affectorInCollision) {
                this.affectorInCollision = affectorInCollision;
            }

            public MTfadeInfo getAffectorFade() {
                return affectorFade;
            }

            public void setAffectorFade(MTfadeInfo affectorFade) {
                this.affectorFade = affectorFade;
            }

            public MTdirectionInfo getAffectorAngle() {
                return affectorAngle;
            }

            public void setAffectorAngle(MTdirectionInfo affectorAngle) {
                this.affectorAngle = affectorAngle;
            }

             public    int   totalCnt = 100;       // 总数量
             public  float   scale = 1.0f;       // 缩放值

          public MTemitterInfo   emitter;
          public MToutCollisonInfo   affectorOutCollision;
          public MTinCollisonInfo   affectorInCollision;
          public MTfadeInfo   affectorFade;
          public MTdirectionInfo   affectorAngle;

        }

        /**
         * The defaults give lifetimes from 6 to 10, velocity scales from 0.15 to 0.30 and angles
         * from -10 to 60. Each range is kept as separate min and max fields that are set
         * independently.
         */
        public static class MTemitterInfo{
            public float getRef_radius_scale() {
                return ref_radius_scale;
            }

            public void setRef_radius_scale(float ref_radius_scale) {
                this.ref_radius_scale = ref_radius_scale;
            }

            public float getTimeMin() {
                return timeMin;
            }

            public void setTimeMin(float timeMin) {
                this.timeMin = timeMin;
            }

            public float getTimeMax() {
                return timeMax;
            }

            public void setTimeMax(float timeMax) {
                this.timeMax = timeMax;
            }

            public float getRef_velocity_min_scale() {
                return ref_velocity_min_scale;
            }

            public void setRef_velocity_min_scale(float ref_velocity_min_scale) {
                this.ref_velocity_min_scale = ref_velocity_min_scale;
            }

            public float getRef_velocity_max_scale() {
                return ref_velocity_max_scale;
            }

            public void setRef_velocity_max_scale(float ref_velocity_max_scale) {
                this.ref_velocity_max_scale = ref_velocity_max_scale;
            }

            public float getyAngleMin() {
                return yAngleMin;
            }

            public void setyAngleMin(float yAngleMin) {
                this.yAngleMin = yAngleMin;
            }

            public float getyAngleMax() {
                return yAngleMax;
            }

            public void setyAngleMax(float yAngleMax) {
                this.yAngleMax = yAngleMax;
            }

            public  float   ref_radius_scale = 1.0f;      //  发射器范围 缩放值
            public  float   timeMin= 6.0f;            // 最短生存期
            public  float   timeMax= 10.0f;           // 最长生存期
            public  float   ref_velocity_min_scale = 0.15f;             // 最小速度
            public  float   ref_velocity_max_scale = 0.30f;             // 最大速度
            public  float   yAngleMin = -10;             // 发射器偏向最小角度
            public  float   yAngleMax = 60;             // 发射器偏向最大角度
        }

        /**
         * The outer and inner collision types share the same single field, ref_radius_scale,
         * defaulting to 1.0, but they are separate types so each affector slot can be set on its
         * own.
         */
        public static class MToutCollisonInfo{

            public float getRef_radius_scale() {
                return ref_radius_scale;
            }

            public void setRef_radius_scale(float ref_radius_scale) {
                this.ref_radius_scale = ref_radius_scale;
            }

            public  float   ref_radius_scale = 1.0f;

        }

        public static class MTinCollisonInfo{

            public float getRef_radius_scale() {
                return ref_radius_scale;
            }

            public void setRef_radius_scale(float ref_radius_scale) {
                this.ref_radius_scale = ref_radius_scale;
            }

            public  float   ref_radius_scale = 1.0f;

        }

        /**
         * The fade-in and fade-out lengths are independent fields with defaults of 1.0 and 2.0.
         */
        public static class MTfadeInfo{

            public float  fadeInTime = 1.0f;           // 淡入时长

            public float getFadeInTime() {
                return fadeInTime;
            }

            public void setFadeInTime(float fadeInTime) {
                this.fadeInTime = fadeInTime;
            }

            public float getFadeOutTime() {
                return fadeOutTime;
            }

            public void setFadeOutTime(float fadeOutTime) {
                this.fadeOutTime = fadeOutTime;
            }

            public  float fadeOutTime = 2.0f;           // 淡出时长
        }

        /**
         * Holds one interval value, 1.0 by default, and fills a technique's affectorAngle slot.
         */
        public static class MTdirectionInfo{
            public  float    intervalTime = 1.0f;

            public float getIntervalTime() {
                return intervalTime;
            }

            public void setIntervalTime(float intervalTime) {
                this.intervalTime = intervalTime;
            }
        }

    }

    /**
     * Wraps one resource path, which is empty by default.
     */
    public static class MTBaseResInfo{

        public String ResPath = "";      // 基础资源路径

       public  String getResPath() {
            return ResPath;
        }

        public  void setResPath(String resPath) {
            ResPath = resPath;
        }
    }

    public  String getVersion() {
        return version;
    }

    public  void setVersion(String version) {
        this.version = version;
    }

    public  MTBaseResInfo getBaseRes() {
        return BaseRes;
    }

    public  void setBaseRes(MTBaseResInfo baseRes) {
        BaseRes = baseRes;
    }

    public  MTSystemInfo getSystem() {
        return system;
    }

    public  void setSystem(MTSystemInfo system) {
        this.system = system;
    }

    /**
     * Returns null for a null packet or when toJson throws; the exception is printed and logged
     * rather than passed on.
     */
    public static  String serialPacketInfo(MTPacketInfo packetInfo)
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
    * Returns null when MTUtils.isValidString rejects the header or when fromJson throws, so a null
    * result does not tell the two cases apart.
    */
   public static MTPacketInfo deserialPacketInfo(String header)
   {
       if(!MTUtils.isValidString(header))
          return null;

       MTPacketInfo retInfo = null;

       try {
           retInfo = MTJSONUtils.fromJson(header, MTPacketInfo.class);
       } catch (Exception e )
       {
           e.printStackTrace();
           LogDebug.e(TAG,"deserialGameInfo failed");
       }

       return retInfo;
   }
}
