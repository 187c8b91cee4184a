/*
 * Plain data holder describing one item to render: its render type, stream and user identifiers,
 * camera and media switches, and paths to model and license files. Fields are public and mutable,
 * and RenderItemBaseSurface changes frontCamera and beautyType in place on the instance it holds.
 */
package com.bralefen.video_render;

import java.util.List;

public class RenderItemInfo {

    /**
     * Values for playVideoRemoteStreamType, which defaults to the high stream.
     */
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;

    public interface VirtualLive {
        int MODE_TYPE_NULL = 0;
        int MODE_TYPE_AUDIO = 1;
        int MODE_TYPE_VIDEO = 2;
        int MODE_TYPE_CUTE = 3;
    }

    public static enum RenderType{
        LiveGL,
        LiveYUV,
        LinkGL,
        LinkGuest,

        Player360,
        PlayerLink,
        PlayerM3u8,
        LocalGl,
        LocalPlayerSG,

    }

    /**
     * True for the four live and link types and false for the player and local types. renderType
     * must be set first, since a switch on a null enum throws NullPointerException.
     */
    public boolean isCamera()
    {
        switch (renderType)
        {
            case LiveGL:
            case LiveYUV:
            case LinkGL:
            case LinkGuest:
                return  true;
            default:
                return false;
        }

    }
    public RenderType renderType;
    public String sn;
    public String uid;
    public String channel;
    public String usign;
    public int roomID;
    public boolean frontCamera = true;
    public int beautyType;
    public boolean disableVideo = false;
    public boolean disableAudio = false;
    public boolean isHardDecoding = false;
    public List<String> videoList;
    /**
     * Holds one of the VirtualLive codes and starts at MODE_TYPE_NULL.
     */
    public int modeType = VirtualLive.MODE_TYPE_NULL;
    public boolean  isGestureFind = false;
    public boolean isVirtualMode = false;

    public String mediapipeModelPath = null;
    public String gestureModelPath = null;
    public String pelnotecModelPath = null;
    public int playVideoRemoteStreamType = VIDEO_STREAM_HIGH;
    public boolean isForceFaceFind = false;
    public long faceNotFindCallBackTime = 1500;
    public boolean isForcePlayH264 = false;
    public boolean  isOpenBeautyProtect = false;
    public String byteEffectModelPath = null;
    public String byteEffectLicensePathAndName = null;
    public String byteEffectComposerPath = null;
    public String byteEffectMakeupPath = null;
    public String xiangxinLicensePathAndName = null;
    /** Which video of the screen this is (the bar room: 0 the first linked video, 1 the local one). */
    public int screenIndex;
    /**
     * Prints only a subset of the fields; beauty, mode, model paths and the room id are left out.
     */
    @Override
    public String toString() {
        return "RenderItemInfo{" +
                "renderType=" + renderType +
                ", sn='" + sn + '\'' +
                ", uid='" + uid + '\'' +
                ", channel='" + channel + '\'' +
                ", usign='" + usign + '\'' +
                ", frontCamera=" + frontCamera +
                ", disableVideo=" + disableVideo +
                ", isHardDecoding=" + isHardDecoding +
                ", playVideoRemoteStreamType=" + playVideoRemoteStreamType +
                '}';
    }
}
