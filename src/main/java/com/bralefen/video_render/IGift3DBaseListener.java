package com.bralefen.video_render;

/**
 * 3D 礼物与虚拟形象引擎的回调：引擎发来的通知，以及引擎向应用索取的数据
 */
public interface IGift3DBaseListener {
    int onNotify(int msg, int msg1, String msg2);

    String onRequireMessage(int flags, String key);
}
