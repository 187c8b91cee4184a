/*
 * Screen recording counts as available only when the recorder supports it, the config is open, and
 * the blacklist check is false.
 */
package com.bralefen.detail.refactor;

import com.bralefen.cloudcontrol.config.RecordScreenConfig;
import com.bralefen.screenrecorder.ScreenVideoRecorder;

public class StateUtil {
    //录屏是否可用
    public static boolean isScreenRecordingAvailable() {
        return ScreenVideoRecorder.isSupported() && RecordScreenConfig.isOpen() && !RecordScreenConfig.isInBlackList();
    }
}
