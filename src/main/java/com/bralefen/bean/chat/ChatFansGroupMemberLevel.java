/*
 * Parses a fan-club level message. It reads optional notice settings from a JSON string, the
 * club's name, id and anchor uid, the member's level, and the sender as author.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.ClubBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFansGroupMemberLevel extends BaseChatText {
    public static final String TAG = "ChatFansGroupMemberLevel";

    public ClubBean mClubBean;

    public int show_notice;
    public String notice_text;

    @Override
    protected boolean parse(JSONObject root) {
        try {
            // "contents" holds JSON as a string, so it is parsed on its own. If that fails, the
            // notice fields keep their defaults and parsing goes on.
            String contents = root.optString("contents");
            if(!TextUtils.isEmpty(contents)){
                try {
                    JSONObject jsonObject = new JSONObject(contents);
                    show_notice = jsonObject.optInt("show_notice");
                    notice_text = jsonObject.optString("notice_text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject json = root.optJSONObject("club");
            // The club details sit one level deeper under club.club, and the level under
            // club.mine.level. mClubBean is created whenever the outer "club" exists, even if both
            // inner objects are missing.
            if (json != null) {
                JSONObject c = json.optJSONObject("club");
                mClubBean = new ClubBean();
                if (c != null) {
                    mClubBean.club_name = c.optString("club_name");
                    mClubBean.club_id = c.optString("club_id");
                    mClubBean.anchor_uid = c.optString("anchor_uid");
                }
                JSONObject mine = json.optJSONObject("mine");
                if(mine!=null){
                    mClubBean.member_level = mine.optInt("level");
                }
            }
            // Success depends only on the sender. A message with club data but no "sender" returns
            // false, though the club and notice fields are still set.
            json = root.optJSONObject("sender");
            if (json != null) {
                mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
                if(mAuthorBean != null) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
