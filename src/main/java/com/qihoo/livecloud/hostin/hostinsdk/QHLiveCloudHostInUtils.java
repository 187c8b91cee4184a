/*
 * Builds the view that video is rendered into, choosing its type from the isp string that
 * scheduling stored in the QHLiveCloudConfig singleton. Scheduling must have finished first: an
 * empty isp makes both overloads throw NullPointerException.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcRendererView;
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView;

import io.agora.rtc.video.ViEAndroidGLES20;


public class QHLiveCloudHostInUtils {

    /**
     * Returns null for a null activity or for an isp that matches no branch. "agora" and "zego"
     * must match exactly, while "Qlive" ignores case. So "qlive" yields a GPWebRtcRendererView,
     * but "Zego" yields null.
     */
    public static View CreateRendererView(Activity context) {
        if (context == null)
            return null;
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }
        View rendererView = null;
        // For agora, a GL view is used when the device supports it, with a plain SurfaceView as
        // the fallback.
        if (isp.equals("agora")) {
            if (ViEAndroidGLES20.IsSupported(context)) {
                rendererView = new ViEAndroidGLES20(context);
            } else {
                rendererView = new SurfaceView(context);
            }
        } else if (isp.equals("zego")) {
            rendererView = new TextureView(context);
        } else if (isp.equalsIgnoreCase("Qlive")) {
            rendererView = new GPWebRtcRendererView(context);
        }
        // Visibility is set only when a view was created, which keeps the unknown-isp case
        // returning null.
        if (rendererView != null)
            rendererView.setVisibility(View.VISIBLE);
        return rendererView;
    }

    /**
     * Same choice as the overload above, except that faceBeautyTag with agora returns a
     * QHHostinSurfaceView and skips the GL support check. For zego and Qlive the flag is ignored.
     */
    public static View CreateRendererView(Activity context, boolean faceBeautyTag) {
        if (context == null)
            return null;
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }
        View rendererView = null;
        if (isp.equals("agora")) {
            if (faceBeautyTag) {
                rendererView = new QHHostinSurfaceView(context);
            } else {
                if (ViEAndroidGLES20.IsSupported(context)) {
                    rendererView = new ViEAndroidGLES20(context);
                } else {
                    rendererView = new SurfaceView(context);
                }
            }
        } else if (isp.equals("zego")) {
            rendererView = new TextureView(context);
        } else if (isp.equalsIgnoreCase("Qlive")) {
            rendererView = new GPWebRtcRendererView(context);
        }
        if (rendererView != null)
            rendererView.setVisibility(View.VISIBLE);
        return rendererView;
    }

    private static boolean IsSupportedGLSurface(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }


}
