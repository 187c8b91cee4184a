/*
 * Callbacks for the host side over a PK's life (start, info updates, end), added to the inherited
 * prepare-phase controls, plus access to the anchor, the container view, video muting, PK duration
 * and running state.
 */
package com.prinono.zego.lianmaipk.callback;

import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * @ClassName LianmaiPkHostCallback
 * @Description 连麦PK的主播端回调
 */
public interface LianmaiPkHostCallback extends LianmaiPkStartPrepareController {

    /**
     * pk开始之后回调
     */
    void onPkStart();

    /**
     * pk中的回调
     */
    void onPkInfoUpdate(LinkPkGetPkInfoBean bean);

    /**
     * pk结束之后回调
     */
    void onPkEnd();

    AuchorBean getAnchorBean();

    /**
     * 添加pk界面view
     */
    void addPkView(View pkView);

    /**
     * 移除pk界面view
     */
    void removePkView(View pkView);

    void setVideoMute(boolean isMute);

    ViewGroup getContainerView();

    int getPkDuration();

    boolean isPkRunning();
}
