/*
 * Declares what a co-hosting RTC agent offers: setup from link parameters, joining and leaving a
 * channel, audio controls, an RTMP relay and teardown; WorkerThreadAgora implements it.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.bralefen.proom.bean.LinkSnBean;

/**
 * 连麦代理定义接口
 */

public interface IWorkerThread {

    /**
     * 初始化RTC连麦SDK
     *
     * @param snBean 连麦所需加入的参数
     */
    void init(LinkSnBean snBean);

    void configChannelParams();

    boolean isSpeakerphoneEnabled();

    // 加入RTC频道
    void joinChannel(String channelId);

    // 离开RTC频道
    int leaveChannel(String channelId);

    int enableAudioVolumeIndication(boolean value);

    // 静音本地音频流
    int muteLocalAudioStream(boolean mute);

    // 退出（销毁RTC连麦SDK）
    void exit(boolean kickout);

    // 添加旁路推流地址
    void addPublishStream();

    void removePublishStream();

}
