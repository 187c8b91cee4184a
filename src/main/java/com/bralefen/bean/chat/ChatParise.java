/*
 * Parses a like event. It is accepted only when an author is read and num is positive; for
 * example, num 0, or a missing num read as 0, rejects the message.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

//点赞
public class ChatParise extends BaseChat {
    public AuchorBean mAuchorBean;
    public int num; // 粒子数目

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        try {
            mAuchorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
            num = jsonObject.optInt("num");
            if (mAuchorBean != null && num > 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
