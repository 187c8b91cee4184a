/*
 * Event object carrying a single int type, written to and read from an Android Parcel. The only
 * defined type, 1, closes an open friend-PK invite dialog, and PKInviteDialog receives it through
 * EventBus.
 */
package com.prinono.zego.lianmaipk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName LinkPkEvent
 */
public class LinkPkEvent implements Parcelable {

    /**
     * 关闭好友PK邀请弹框
     */
    public final static int TYPE_CLOSE_INVITE_DIALOG = 1;

    public int eventType = 0;

    public LinkPkEvent() {
    }

    public LinkPkEvent(int eventType) {
        super();
        this.eventType = eventType;
    }

    /**
     * Reads the int in the same order writeToParcel wrote it; any new field must be written and
     * read in matching order.
     */
    protected LinkPkEvent(Parcel in) {
        eventType = in.readInt();
    }

    public static final Parcelable.Creator<LinkPkEvent> CREATOR = new Parcelable.Creator<LinkPkEvent>() {
        @Override
        public LinkPkEvent createFromParcel(Parcel in) {
            return new LinkPkEvent(in);
        }

        @Override
        public LinkPkEvent[] newArray(int size) {
            return new LinkPkEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(eventType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
