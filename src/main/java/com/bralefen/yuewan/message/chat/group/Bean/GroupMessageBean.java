/*
 * Holds one group chat message as parsed data: typed content, sender profile, headline and message
 * ids, time and noble info. getContent is the single way the text is read, and it yields text only
 * for type-1 content. Any other type, or missing content, reads as an empty string, which
 * CommonMessage.obtainMessage treats as a message to skip.
 */
package com.bralefen.yuewan.message.chat.group.Bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.NewNobleBean;

public class GroupMessageBean implements Parcelable {

    public ContentBean content;
    public MessageUser sender;

    public String headline_id;
    public String msg_id;
    public long time;

    public NewNobleBean new_noble;

    /**
     * The type code decides whether getContent exposes content; only 1 counts as text.
     */
    public static final class ContentBean {
        public int type;
        public String content;

    }

    public static final class MessageUser {
        public String uid;
        public String nickname;
        public String avatar;
        public int level;

    }

    public String getContent() {
        if (content != null && content.type == 1) {
            return content.content;
        } else {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
