/*
 * Parses a live announcement message. It is accepted only when its type is 119 and ChatJsonUtils
 * yields an announcement; a non-empty liveid on the announcement replaces the message's roomId.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.gift.notice.announcement.LiveAnnouncement;

import org.json.JSONObject;

public class ChatLiveAnnouncement extends BaseChatText{
    public int position;
    public LiveAnnouncement liveAnnouncement;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        // type must already be set before parse runs; any other value returns false without
        // reading the JSON.
        if (type == 119) {
            liveAnnouncement = ChatJsonUtils.parseLiveAnnouncement(jsonObject);
            if(liveAnnouncement != null){
                if(!TextUtils.isEmpty(liveAnnouncement.liveid)){
                    roomId = liveAnnouncement.liveid;
                }
                return true;
            }
        }
        return false;
    }
}
