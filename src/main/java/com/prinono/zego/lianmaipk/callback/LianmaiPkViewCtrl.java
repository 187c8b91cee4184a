/*
 * View-side contract for the PK score bar. It takes the countdown through the inherited
 * onCountDown, binds PK info with or without animation, and sets bar progress and both sides'
 * scores. It also plays the show and reset animations, and exposes the left and right player views
 * plus its bar and root views.
 */
package com.prinono.zego.lianmaipk.callback;

import android.view.View;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.view.LianmaiPkBarPlayerView;

/**
 * @ClassName LianmaiPkViewCtrl
 * @Description 连麦PK显示界面的回调
 */
public interface LianmaiPkViewCtrl extends LianmaiPkCountDownListener {

    /**
     * 设置PK结果条的进度，左右投票的进度
     */
    void setBarProgress(int progress);

    /**
     * 设置获取的用户信息数据
     */
    void bindPkInfo(LinkPkGetPkInfoBean bean);

    /**
     * 设置获取的用户信息数据，可以自己控制动画
     */
    void bindPkInfoAnimated(LinkPkGetPkInfoBean bean, boolean animated);

    /**
     * 设置该PK战局view的显示状态
     */
    void setVisible(boolean visible);

    /**
     * 左侧结果条出现的动画
     */
    void onLeftBarShow();

    /**
     * 右侧结果条出现的动画
     */
    void onRightBarShow();

    /**
     * 设置PK战局的两个结果条左右两方的票数
     */
    void setScore(int leftScore, int rightScore);

    /**
     * 结果条重置为0的动画
     */
    void onBarReset();

    /**
     * 获取PK战局左侧的用户覆盖图的view
     */
    LianmaiPkBarPlayerView getLeftPlayerView();

    /**
     * 获取PK战局右侧的用户覆盖图的view
     */
    LianmaiPkBarPlayerView getRightPlayerView();

    View getBarView();

    View getRootView();
}
