/*
 * Accepts the message only when ChatJsonUtils.parseAuchorBean returns an author; a JSONException
 * is printed and rejects it.
 */
package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareTips extends BaseChatText {
    @Override
    protected boolean parse(JSONObject jo) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuchorBean(jo);
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
