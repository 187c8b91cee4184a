/*
 * An event object carrying one flag, isChatAllRead. MessageUtils posts it with true after marking
 * everything read. It posts it with false after chat-level changes: marking one chat read,
 * deleting a chat, clearing unread chats or clearing secretary messages. The flag is parceled as
 * int 1 or 0.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageUnReadNumBean implements Parcelable {
    public boolean isChatAllRead;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isChatAllRead ? 1 : 0);
    }

    public MessageUnReadNumBean() {
    }

    public MessageUnReadNumBean(boolean isAllRead) {
        isChatAllRead = isAllRead;
    }

    protected MessageUnReadNumBean(Parcel in) {
        // Only a stored 1 restores true.
        isChatAllRead = in.readInt() == 1;
    }

    public static final Creator<MessageUnReadNumBean> CREATOR = new Creator() {
        public MessageUnReadNumBean createFromParcel(Parcel source) {
            return new MessageUnReadNumBean(source);
        }

        public MessageUnReadNumBean[] newArray(int size) {
            return new MessageUnReadNumBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
