package com.bralefen.bean.chat;

import org.json.JSONObject;

// 音乐开关: the room's music was switched; the notice is the message text
public class ChatMusicSwitch extends BaseChat {

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        return true;
    }
}
