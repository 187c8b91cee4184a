package com.bralefen.imchat.ui.onclicklistener;

/**
 * 私信与联系人页面的按钮回调，code 为按钮编号
 */
public interface ChatClickListerner {
    void onClick(int code);
}
