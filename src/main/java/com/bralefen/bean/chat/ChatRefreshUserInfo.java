/*
 * Carries a refreshed user-info chat message. parseExtends fills rank, the noble flag, role icon
 * and club from the message JSON for type 14. The Parcelable methods carry those fields across
 * processes on top of BaseChat's own parcel state. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.ClubBean;

import org.json.JSONObject;

/**
 * 刷新直播间用户信息
 */
public class ChatRefreshUserInfo extends BaseChat {

    public long rank;

    public boolean isNewNoble;

    public ClubBean club;

    public String role_icon;

    private static final String TAG = "ChatRefreshUserInfo";

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        switch (type){
            // Only type 14 reads fields; any other type leaves them at their defaults and still
            // returns true.
            case 14:
                try {
                    rank = json.optLong("rank");
                    isNewNoble = json.optBoolean("is_new_noble");
                    // optString gives the club value as JSON text, or an empty string when the key
                    // is missing, in which case club stays null.
                    String clubJson = json.optString("club");
                    role_icon = json.optString("role_icon");
                    if(!TextUtils.isEmpty(clubJson)){
                        club = JSONUtils.fromJson(ClubBean.class, clubJson);
                    }
                } catch (Exception e) {
                    // A failure while mapping the club rejects the whole message.
                    e.printStackTrace();
                    return false;
                }
                break;
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here is rank, flag byte, role_icon, club. The Parcel constructor reads in
        // exactly this order, so a change to one side needs the same change to the other.
        dest.writeLong(this.rank);
        dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
        dest.writeString(this.role_icon);
        dest.writeParcelable(this.club, flags);
    }

    public ChatRefreshUserInfo() {
    }

    protected ChatRefreshUserInfo(Parcel in) {
        super(in);
        this.rank = in.readLong();
        this.isNewNoble = in.readByte() != 0;
        this.role_icon = in.readString();
        this.club = in.readParcelable(ClubBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatRefreshUserInfo> CREATOR = new Parcelable.Creator<ChatRefreshUserInfo>() {
        @Override
        public ChatRefreshUserInfo createFromParcel(Parcel source) {
            return new ChatRefreshUserInfo(source);
        }

        @Override
        public ChatRefreshUserInfo[] newArray(int size) {
            return new ChatRefreshUserInfo[size];
        }
    };
}
