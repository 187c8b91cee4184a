/*
 * Parses a notice broadcast: content, sender, noble info, notice type, highlight value, an
 * optional list of excluded live ids and an optional display level. parse always returns true,
 * even when a JSONException interrupts it. In that case the fields read before the failure are
 * kept and later ones stay at their defaults.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.NewNobleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告信息
 */
public class ChatNotice extends BaseChatText {

    public String noticeContent;
    public String nickname;
    public String uid;
    public NewNobleBean new_noble;
    public int noticeType;
    /**
     * Stays -1 when the JSON has no showLevel key.
     */
    public int showLevel = -1;
    public int highlight;
    public List<String> exclude_live_ids;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            noticeContent = jsonObject.optString("content");
            nickname = jsonObject.optString("nickname");
            uid = jsonObject.optString("uid");
            new_noble = JSONUtils.fromJson(NewNobleBean.class, jsonObject.optString("new_noble"));
            noticeType = jsonObject.optInt("type");
            highlight = jsonObject.optInt("highlight");
            if (jsonObject.has("exclude_live_ids")) {
                JSONArray exclude_ids = jsonObject.optJSONArray("exclude_live_ids");
                if(exclude_ids != null){
                    // The list is created only when the key holds an array, so a missing or
                    // non-array value leaves it null.
                    exclude_live_ids = new ArrayList<>();
                    for (int i = 0; i < exclude_ids.length(); i++) {
                        exclude_live_ids.add(exclude_ids.getString(i));
                    }
                }
            }
            if (jsonObject.has("showLevel")) {
                showLevel = jsonObject.optInt("showLevel");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean needHighLight() {
        // Highlighting needs both a positive notice type and a positive highlight value; for
        // example, type 2 with highlight 0 gives false.
        return noticeType > 0 && highlight > 0;
    }

}
