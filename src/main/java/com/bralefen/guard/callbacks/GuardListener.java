package com.bralefen.guard.callbacks;

import com.bralefen.bean.chat.ChatGuard;

/**
 *
 * 守护监听器 
 */
public interface GuardListener {
    /**
     * 收到守护礼物
     */
    void onGuardReceived(ChatGuard bean);

    /**
     * 守护礼物信息更新
     */
    void onGuardUpdated(ChatGuard bean);

    /**
     * 守护失效时
     */
    void onGuardExpired(ChatGuard bean);

    /**
     * 请求置顶
     */
    void onOccupyClicked();

    /**
     * 置顶状态变化
     */
    void onOccupyChanged(boolean shown);


    /**
     * 弹层显示时
     */
    void onShown();

    /**
     * 弹层消失时
     */
    void onDismissed();
}
