package com.bralefen.bean.chat;

import org.json.JSONObject;

// 礼物延迟到达: the notice text is for the gift's receiver
public class ChatGiftDelay extends BaseChat {
    public String receiverid;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        receiverid = jsonObject.optString("receiverid");
        return true;
    }
}
