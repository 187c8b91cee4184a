/*
 * Parses a level-up chat notice. It keeps the raw JSON and accepts the message only when an author
 * bean can be read from it.
 */
package com.bralefen.bean.chat;

import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

/**等级升级通知*/
public class ChatLevel extends BaseChatText {
    public static final String TAG = "ChatLevel";
    public int mRankType;//等级
    public int mDistrictRank;//升级后的排名
    public String mDistrictRankDesc; //升级后的排名描述

    //数据原始对象
    private JSONObject mJson;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        LivingLog.logFormat(TAG, "parse:jsonObject:", jsonObject);
        // The raw object is stored before the author is parsed, so it is kept even when parse
        // returns false.
        mJson = jsonObject;
        try {
            mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
