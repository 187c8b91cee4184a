/*
 * Reads pk_state from the message JSON, 0 when missing, and always accepts the message.
 */
package com.bralefen.bean.chat;

import org.json.JSONObject;

public class ChatSyncNowBean extends BaseChat {

    public int pk_state;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        pk_state = json.optInt("pk_state");
        return true;
    }
}
