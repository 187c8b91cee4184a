/*
 * Parses a text chat message. It reads the author, the emotion, display and colour fields, an
 * optional appointed-user block with its noble info, and an optional list of taillight strings.
 * The message is accepted only when an author bean is parsed. Optional fields fall back to
 * org.json defaults (empty string, 0, false) when absent.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.NewNobleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字消息
 */
public class ChatMsg extends BaseChatText {
    /**
     * Data for the user named in the appoint_user_info block; filled only when that block is a
     * JSON object.
     */
    public static class AppointUserInfo {
        public String nickname;
        public int appointUid;
        //贵族
        public NewNobleBean new_noble;
    }

    public String emotion_type;//表情类型
    public String webp_url;//表情资源地址
    public boolean isSender;//发送标记
    public int no_reg_user;
    public int is_silence;
    public boolean is_guard = false; //是否是守护
    public String toast;//提示信息
    public String content;// 内容
    public String msgStyle;
    public String appointColor;
    public String generalColor;
    public int giftComment;
    public int giftLevel;
    public int songid;
    public boolean setlabels;
    public AppointUserInfo appointUserInfo;
    public List<String> taillightsList;


    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            // The author is parsed first but checked only at the end, so all the other fields are
            // filled even when the message is finally rejected.
            mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
            emotion_type = jsonObject.optString("emotion_type");
            webp_url = jsonObject.optString("webp_url");

            is_silence = jsonObject.optInt("is_silence");
            toast = jsonObject.optString("toast");
            no_reg_user = jsonObject.optInt("no_reg_user");
            // The JSON key "gift" feeds giftComment, so the field name and the key differ.
            giftComment = jsonObject.optInt("gift");
            giftLevel = jsonObject.optInt("gift_level");
            songid = jsonObject.optInt("songid", 0);
            setlabels = jsonObject.optBoolean("setlabels");
            is_guard = jsonObject.optBoolean("is_guard");
            content = jsonObject.optString("content");
            msgStyle = jsonObject.optString("msg_style");
            appointColor = jsonObject.optString("appoint_color");
            generalColor = jsonObject.optString("general_color");
            JSONObject appointtJson = jsonObject.optJSONObject("appoint_user_info");
            if (appointtJson != null) {
                appointUserInfo = new AppointUserInfo();
                appointUserInfo.nickname = appointtJson.optString("nickname");
                appointUserInfo.appointUid = appointtJson.optInt("uid");
                // optString gives the JSON text of new_noble, which Gson then maps onto
                // NewNobleBean; an empty result leaves new_noble null.
                String new_noble = appointtJson.optString("new_noble");
                if (!TextUtils.isEmpty(new_noble)) {
                    Gson gson = new Gson();
                    appointUserInfo.new_noble = gson.fromJson(new_noble, new TypeToken<NewNobleBean>() {
                    }.getType());
                }
            }
            // The list is created only when the key exists, so taillightsList stays null for
            // messages without taillights; each element is cast to String as it is added.
            if (jsonObject.has("taillights")) {
                JSONArray taillights = jsonObject.optJSONArray("taillights");
                taillightsList = new ArrayList<>();
                for (int i = 0; i < taillights.length(); i++) {
                    taillightsList.add((String) taillights.opt(i));
                }
            }
            // Only an author makes the message valid. A JSONException from author parsing is
            // printed and also leads to false.
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
