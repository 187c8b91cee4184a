package com.bralefen.bean.chat;

import org.json.JSONObject;

/**
 * 本地生成的收藏房间提示消息，type 为 -103，textMsg 为显示的文字
 */
public class ChatCollectPrommBean extends BaseChatText {

    public String textMsg;

    public ChatCollectPrommBean() {
        type = -103;
    }

    /**
     * Built in code and never parsed from server data, so parse always succeeds.
     */
    @Override
    protected boolean parse(JSONObject jsonObject) {
        return true;
    }
}
