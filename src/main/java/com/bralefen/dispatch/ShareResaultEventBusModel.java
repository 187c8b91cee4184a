package com.bralefen.dispatch;

import com.rallavel.lib.asocial.share.ShareManager;

/**
 * Posted when a share ends: errorCode 0 on success, 1 on failure; shareTo names the channel as the
 * page's callShare names it.
 */
public class ShareResaultEventBusModel {

    public int errorCode;
    public String errorMsg;
    public String shareTo;

    /**
     * The channel under the name that SharePopupMenu.shareDirect takes for it.
     */
    public static String covertShareTo(ShareManager.ShareChannel channel) {
        if (channel == null) {
            return "";
        }
        switch (channel) {
            case QQ:
                return "qq";
            case QZONE:
                return "qzone";
            case WEIXIN:
                return "wechat";
            case WEIXIN_CIRCLE:
                return "moment";
            case WEIBO:
                return "sina";
            default:
                return channel.getChannel();
        }
    }
}
