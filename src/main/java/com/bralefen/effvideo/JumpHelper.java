/*
 * Static helpers that open screens through ARouter paths and pass arguments as route extras under
 * the keys declared here. Each method builds a route for a fixed path, attaches its extras and
 * then calls navigation(). The SHOW_* values pair with SHOW_TYPE_EXTRA. PENDING_PUBLISH and
 * EXTRA_FROM_TYPE carry the photo list and source type for the nine-photo publish page.
 */
package com.bralefen.effvideo;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.VideoUploadData;

import java.util.ArrayList;

public class JumpHelper {
    public static final String SHOW_TYPE_EXTRA = "INTENT_TYPE_SHOW";

    public static final String SHOW_PIC_VALUE = "INTENT_SHOW_PIC"; // 显示图片

    public static final String SHOW_VIDEO_VALUE = "INTENT_SHOW_VIDEO"; // 显示视频

    public static final String SHOW_BOTH_VALUE = "INTENT_SHOW_BOTH"; //显示视频以及图片

    public static final String FROM_PLUGIN = "from_plugin";

    public static final String FROM_SYSTEM_CAMERA = "from_system_camera";
    public static final String FROM_HJ_CAMERA = "from_hj_camera";
    public static final String FROM_ALBUM = "from_album";

    public static final String EXTRA_FROM_TYPE = "from_type";

    /**
     * 待发布集合
     */
    public static final String PENDING_PUBLISH = "pending_publish";

    /**
     * 跳转到上传视频页面
     */
    public static void launchVideoUpload(Context context, VideoUploadData data, boolean shouldCompose) {
        // Targets the same path as launchVideoUploadBundle but uses different extras: a Parcelable
        // under "upload_data" plus a compose flag, instead of a Serializable under "data".
        ARouter.getInstance().build("/localvideo/VideoUploadActivity")
                .withParcelable(UPLOAD_DATA_KEY, data)
                .withBoolean(SHOULD_COMPOSE_KEY, shouldCompose)
                .navigation();
    }


    public static void launchVideoUploadBundle(Context context, BundleData data) {
        ARouter.getInstance().build("/localvideo/VideoUploadActivity")
                .withSerializable("data",data)
                .navigation();
    }

    /**
     * 跳转到九宫格图片发布页面
     */
    public static void launchNinePhotosPublish(Context context, ArrayList<String> list, String fromType) {
        // The photo paths go under PENDING_PUBLISH and the source type under EXTRA_FROM_TYPE.
        ARouter.getInstance().build("/localvideo/NinePhotosPublishActivity")
                .withStringArrayList(PENDING_PUBLISH, list)
                .withString(EXTRA_FROM_TYPE, fromType)
                .navigation();
    }

    /**
     * selectType goes under SHOW_TYPE_EXTRA, for example SHOW_PIC_VALUE. The camera flag uses the
     * literal key "canshow_camera", which has no constant.
     */
    public static void launchPhotoPick(Context context, String selectType, boolean from_plugin, boolean canshow_camera) {
        ARouter.getInstance().build("/localvideo/PhotoPickActivity")
                .withString(SHOW_TYPE_EXTRA, selectType)
                .withBoolean(FROM_PLUGIN, from_plugin)
                .withBoolean("canshow_camera", canshow_camera)
                .navigation();
    }

    /**
     * These are compile-time constants, so declaring them after launchVideoUpload, which uses
     * them, still works.
     */
    private static final String UPLOAD_DATA_KEY = "upload_data";

    private static final String SHOULD_COMPOSE_KEY = "should_compose";
}
