package com.qihoo.livecloud.tools;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * What the device's codecs allow the co-host engines to use.
 */
public class CodecConfig {
    private static final CodecConfig instance = new CodecConfig();
    private Boolean rtcHardwareEncode;

    public static CodecConfig getInstance() {
        return instance;
    }

    /** True when a hardware (not the software "OMX.google"/"c2.android") H.264 encoder is there. */
    public synchronized boolean supportRtcHardwareEncode() {
        if (rtcHardwareEncode == null) {
            boolean found = false;
            try {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    if (!info.isEncoder() || info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.")) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        if ("video/avc".equalsIgnoreCase(type)) {
                            found = true;
                        }
                    }
                }
            } catch (RuntimeException e) {
                found = false;
            }
            rtcHardwareEncode = found;
        }
        return rtcHardwareEncode;
    }
}
