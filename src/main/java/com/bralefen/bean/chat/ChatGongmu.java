/*
 * Parses a chat message carrying a user bean; getTitle returns that user's verified name or an
 * empty string.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGongmu extends BaseChat {
    public AuchorBean mAuchorBean;

    @Override
    public boolean parseExtends(int type, JSONObject msgObject) {
        try {
            mAuchorBean = ChatJsonUtils.parseAuchorBean(msgObject);
            if (!TextUtils.isEmpty(text)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getTitle() {
        if (mAuchorBean != null) {
            return mAuchorBean.getVerifiedName();
        }
        return "";
    }
}
