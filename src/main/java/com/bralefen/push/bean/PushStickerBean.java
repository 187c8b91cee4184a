/*
 * Holds a sticker push whose only field is the "text" value. parse skips the base parser and
 * leaves the text unchanged when the key is missing or unreadable.
 */
package com.bralefen.push.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStickerBean extends BasePushMessage {
    public String mStickerText;
    
    @Override
    public void parse(JSONObject object) {
        if (object != null && object.has("text")) {
            try {
                mStickerText = object.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
