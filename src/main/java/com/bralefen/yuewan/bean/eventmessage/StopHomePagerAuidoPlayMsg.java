/*
 * Event payload holding one boolean flag, read and written through a getter and setter.
 */
package com.bralefen.yuewan.bean.eventmessage;

/**
 *
 * 主页界面退出时，停止音频播放
 */
public class StopHomePagerAuidoPlayMsg {
    /**
     * Package-private, so same-package code can also set it directly; false until set.
     */
    boolean isStopHomePagerAudioPlay;

    public boolean isStopHomePagerAudioPlay() {
        return isStopHomePagerAudioPlay;
    }

    public void setStopHomePagerAudioPlay(boolean stopHomePagerAudioPlay) {
        isStopHomePagerAudioPlay = stopHomePagerAudioPlay;
    }
}
