/*
 * Lazily created singleton that owns the ZegoAVKit instance and, when asked, the external video
 * source. initSDK builds the kit once, optionally installs the video source as Zego's capture
 * factory, configures Zego and calls init with the decoded sign key. uninit tears the kit down and
 * drops the singleton, so the next getInstance starts fresh.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;

public class QHLiveCloudZegoMananger {

    private static QHLiveCloudZegoMananger sInstance = null;

    private final String RC4_KEY = "YOUR_RC4_KEY";

    private QHLiveCloudVideoSourceForZego mVideoSource;
    private ZegoAVKit mZegoAVKit = null;

    public static QHLiveCloudZegoMananger getInstance() {
        if (sInstance == null) {
            synchronized (QHLiveCloudZegoMananger.class) {
                if (sInstance == null) {
                    sInstance = new QHLiveCloudZegoMananger();
                }
            }
        }
        return sInstance;
    }

    private QHLiveCloudZegoMananger() {

    }

    public void initSDK(Context context, String appId, String signKey, boolean style, boolean externalCaptureEnable) {

        // Later calls do nothing until uninit, so their arguments are ignored.
        if (mZegoAVKit == null) {

            mZegoAVKit = new ZegoAVKit();
            mZegoAVKit.setLogLevel(context, 4, "/sdcard/zegoLog");
            // Without either flag no capture factory is installed, and getVideoSource returns
            // null.
            if (style || externalCaptureEnable) {
                mVideoSource = new QHLiveCloudVideoSourceForZego();
                ZegoExternalVideoCapture.setVideoCaptureFactory(mVideoSource, 0);
            }

            byte[] signKeys = getSignKey(signKey);
            // appId must be a decimal long, else parsing throws NumberFormatException.
            long id = Long.parseLong(appId);

            ZegoAVKit.setAudioDeviceMode(3);
            ZegoAVKit.setConfig("emulation_prevention_byte=true");
            mZegoAVKit.init(id, signKeys, context);
        }
    }

    public byte[] getSignKey(String signKeyEncodeStr) {
        // Undoes two layers, each a URL-safe Base64 decode followed by RC4 with RC4_KEY; the inner
        // layer yields text, the outer one raw bytes.
        return RC4.decry_RC4_toByte(URLSafeBase64.decode(RC4.decry_RC4(URLSafeBase64.decode(signKeyEncodeStr, 2), RC4_KEY), 2), RC4_KEY);
    }

    public ZegoAVKit getZegoAVKit() {
        return mZegoAVKit;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    /**
     * Failures in unInit are logged, not thrown.
     */
    public void uninit() {
        if (mZegoAVKit != null) {
            try {
                mZegoAVKit.unInit();
            } catch (Exception e) {
                Logger.e("LiveCloudHostIn", e.getMessage());
            }
        }
        this.mZegoAVKit = null;

        sInstance = null;
    }
}
