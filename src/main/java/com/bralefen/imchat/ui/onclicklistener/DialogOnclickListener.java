package com.bralefen.imchat.ui.onclicklistener;

/**
 * 消息弹窗的选项点击回调：type 为所选的项，id 为对应的消息
 */
public interface DialogOnclickListener {
    void onItemClick(int type, int id);
}
