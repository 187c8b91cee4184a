/*
 * Parses a stream chat message into a stream type, a stream string and an optional relay.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.Relay;

import org.json.JSONObject;

public class ChatStream extends BaseChat {

    public int streamType;
    public String stream;
    public Relay relay;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        // A null json is accepted with all fields unset; otherwise an empty or missing stream
        // rejects the message.
        if (json != null) {
            streamType = json.optInt("type");
            stream = json.optString("stream");
            if (json.has("relay")) {
                relay = JSONUtils.fromJson(Relay.class, json.optString("relay"));
            }
            if (TextUtils.isEmpty(stream)) {
                return false;
            }
        }
        return true;
    }
}
