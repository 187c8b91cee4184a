/*
 * Reads the uid and nickname of a PRoom broadcast. parseExtends accepts the message whether or not
 * either value is empty, so callers must check them before use.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatPRoomBroadcastBean extends BaseChat {
    public String uid;
    public String nickname;
    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        uid = jsonObject.optString("uid");
        nickname = jsonObject.optString("nickname");
        if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(nickname)){
            return true;
        }
        return true;
    }
}
