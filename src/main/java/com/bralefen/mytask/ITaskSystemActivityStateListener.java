package com.bralefen.mytask;

/**
 * 我的任务Activity状态监听
 */

public interface ITaskSystemActivityStateListener {
    //MyTaskActivity跳到后台
    void onActivityPause();
    //MyTaskActivity重新回到前台
    void onActivityResume();
}
