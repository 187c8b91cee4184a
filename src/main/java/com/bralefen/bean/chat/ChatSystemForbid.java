package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatSystemForbid extends BaseChatText {
    public String sysname;

    @Override
    protected boolean parse(JSONObject json) {
        // optString gives an empty string for a missing key. So a non-empty sysname is
        // accepted, and a missing or empty one rejects the message.
        sysname = json.optString("sysname");
        if (!TextUtils.isEmpty(sysname)) {
            return true;
        }
        return false;
    }
}
