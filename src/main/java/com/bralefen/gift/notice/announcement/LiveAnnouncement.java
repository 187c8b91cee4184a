package com.bralefen.gift.notice.announcement;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A live room's announcement as the room message carries it: type TYPE_UPDATE sets the text,
 * TYPE_DELETE clears it.
 */
public class LiveAnnouncement implements Parcelable {

    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_DELETE = 2;

    public String liveid;
    public String authorid;
    public int type;
    public String notice;
    public long version;

    public LiveAnnouncement() {
    }

    /**
     * Same live, same author and same text.
     */
    public boolean isSameAnnounceText(LiveAnnouncement other) {
        return other != null && TextUtils.equals(liveid, other.liveid)
                && TextUtils.equals(authorid, other.authorid) && TextUtils.equals(notice, other.notice);
    }

    protected LiveAnnouncement(Parcel in) {
        liveid = in.readString();
        authorid = in.readString();
        type = in.readInt();
        notice = in.readString();
        version = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveid);
        dest.writeString(authorid);
        dest.writeInt(type);
        dest.writeString(notice);
        dest.writeLong(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveAnnouncement> CREATOR = new Creator<LiveAnnouncement>() {
        @Override
        public LiveAnnouncement createFromParcel(Parcel source) {
            return new LiveAnnouncement(source);
        }

        @Override
        public LiveAnnouncement[] newArray(int size) {
            return new LiveAnnouncement[size];
        }
    };
}
