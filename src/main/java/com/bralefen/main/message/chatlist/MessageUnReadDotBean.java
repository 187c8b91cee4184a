/*
 * An event object carrying one flag, isAllDotNewsRead. MessageUtils posts it with true after
 * marking all messages read. It posts it with false after clearing official, dot-type, office or
 * service messages. The flag is parceled as an int, 1 for true and 0 for false.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageUnReadDotBean implements Parcelable {
    public boolean isAllDotNewsRead;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isAllDotNewsRead ? 1 : 0);
    }

    public MessageUnReadDotBean() {
    }

    public MessageUnReadDotBean(boolean isAllDotNewsRead) {
        this.isAllDotNewsRead = isAllDotNewsRead;
    }

    protected MessageUnReadDotBean(Parcel in) {
        // Any value other than 1 reads back as false.
        this.isAllDotNewsRead = in.readInt() == 1;
    }

    public static final Creator<MessageUnReadDotBean> CREATOR = new Creator() {
        public MessageUnReadDotBean createFromParcel(Parcel source) {
            return new MessageUnReadDotBean(source);
        }

        public MessageUnReadDotBean[] newArray(int size) {
            return new MessageUnReadDotBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
