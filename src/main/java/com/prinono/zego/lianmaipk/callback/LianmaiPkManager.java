package com.prinono.zego.lianmaipk.callback;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

/**
 * @ClassName LianmaiPkManager
 * @Description 连麦PK的管理类
 */
public interface LianmaiPkManager {

    /**
     * 是否处在连麦PK中
     */
    boolean isInPk();

    /**
     * pk是否已经在loading中
     */
    boolean isPkLoading();

    /**
     * 退出连麦PK后, 释放连麦PK的资源
     */
    void release();

    /**
     * 添加PK数据信息
     */
    void addPkInfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo);

    /**
     * 获取PK数据信息列表
     */
    List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> getPkInfoList();

    /**
     * 设置是否支持视频流
     */
    void setVideoEnabled(boolean enabled);

    /**
     * 设置连麦对方麦克风状态
     */
    void setMicState(String uid, boolean open);

    /**
     * 获取连麦LinkManager
     */
    LinkManager getLinkManager();

    /**
     * 获取PK 战局 界面
     */
    View getPkView();

    /**
     * pk开始，启动定时器
     */
    void startPkTimer();

    /**
     * 设置PK状态
     */
    void setPkState(int state);

    /**
     * 更新PK数据信息列表
     */
    void updatePkInfo(LinkPkGetPkInfoBean bean);

    /**
     * 当前用户是否可以投票
     */
    boolean isVoteOpen();

    /**
     * 根据用户id判断是否在连麦PK中
     */
    boolean isUidInPk(String uid);

    /**
     * 展示连麦PK的邀请弹框
     */
    void showInviteDialog(PKCompetitionInviteInfo pkInviteInfo, List<AuchorBean> anchors);

    /**
     * 该主播是否是PK的发起者
     */
    boolean isHost();

    /**
     * 从连麦PK中移除用户
     */
    void removeUser(String linkKey);

    /**
     * 暂停PK
     */
    void pausePk();

    /**
     * 恢复PK
     */
    void resumePk();

    /**
     * 获取视频覆盖图管理类
     */
    LianmaiPkVideoCoverManager getVideoCoverManager();

    /**
     * pk是否结束
     */
    boolean isPkEnded();

    /**
     * 显示pk的结果
     */
    void showPkResult();

    /**
     * 获取连麦PK的主播连麦管理类
     */
    LinkPkAuchorManager getAnchorManager();

    /**
     * 获取PK的id
     */
    String getPkId();

    /**
     * The uid of the anchor whose room this is; null while it is unknown.
     */
    String getAnchorUid();

    /** The PK bar's people count was tapped. */
    void showAudienceList();

    /** The bar plays its intro before the PK starts. */
    void playBarAnimation();

    /** The bar shows at once, for a PK already under way. */
    void showBarDirectly();
}
