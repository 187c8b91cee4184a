/*
 * String keys and numeric values kept as static final constants with no state, so callers can read
 * any of them directly without setting anything up.
 */
package com.qihoo.qchatkit.config;

public class Constants {
    public static final String CHAT_ID = "chat_id";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String PACKAGE_NAME = "com.qihoo.qchatkit";
    /**
     * The field named Result holds the key "status", not "result", so code must use this constant
     * rather than guessing the value from its name.
     */
    public static final String Result = "status";
    public static final String URL = "URL";
    public static final String MEMBER = "member";
    public static final String User_ID = "user_id";
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int MinUnreadMsgCount = 15;

    public static class SP {
        // 新消息-消息版本号
        public static final String SETTING_NEW_MSG_VERSION = "setting_new_msg_version";
        // 新消息-是否能够接受新消息通知
        public static final String SETTING_NEW_MSG_CAN_RECEIVE_NOTIFY = "setting_new_msg_can_receive_notify";
        // 新消息-是否能够显示消息详情通知
        public static final String SETTING_NEW_MSG_CAN_SHOW_DETAIL = "setting_new_msg_can_show_detail";
    }
}
