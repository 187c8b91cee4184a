package com.bralefen.im.bean;

/**
 * 派对房 IM 状态事件：加入聊天室成功或失败、进入或离开派对房页面、观众请求失败
 */
public class ProomNotifyEvent {
    public String roomId;
    public boolean joinSuccess;
    public boolean joinFailed;
    public boolean failed;
    public boolean joinProomIM;
    public boolean leaveProomPage;
}
