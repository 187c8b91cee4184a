/*
 * Declares the calls a link PK view holder answers: showing it and laying it out for full screen
 * or a screenshot, reading the countdown and view group, moving a PK through start, stop, finish,
 * result and reset, reporting link and PK state, and taking new PK info.
 */
package com.bralefen.detail.refactor.livefeature.link.pk;

import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface PKViewsListener {

    /**
     * 设置pk视图的可见性
     */
    void setViewsVisible(boolean visible, boolean isFullScreen);

    /**
     * 更新pk视图的大小和位置
     */
    void updateViewsState(boolean isFullScreen, boolean screenShot);

    /**
     * 获得pk的倒计时时间
     */
    long getPkDuration();

    /**
     * 获得连麦pk视图
     */
    LinkViewsGroup getViewsGroup();

    /**
     * 进行连麦pk
     */
    void startPk();

    /**
     * 停止连麦pk
     */
    void stopPk();

    /**
     * 连麦pk结束
     */
    void onPkFinish();

    /**
     * 显示连麦pk结果
     */
    void showPkResult();

    /**
     * 重置连麦pk
     */
    void resetPk();

    /**
     * 是否正在连麦
     */
    boolean isLinking();

    /**
     * 是否正在连麦pk
     */
    boolean isPkStarted();

    /**
     * 更新连麦pk的pk Info
     */
    void updatePkInfo(LinkPkGetPkInfoBean item);

    /**
     * 设置当前是否pk中
     */
    void setPkRunning(boolean run);
}
