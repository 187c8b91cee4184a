/*
 * A small profile payload: a uid, a reward total and a room status, built from JSON and carried
 * across Parcels. The nested parser passes the whole JSON text to JSONUtils.fromJson, so that
 * utility fills the fields rather than code here.
 */
package com.bralefen.profile.ta;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.dialog.user.MiniGiftBean;
import com.bralefen.dialog.user.MiniRoomStatusBean;

import org.json.JSONObject;

public class MiniProfileData extends BaseStoreData {

    public String uid;
    public MiniGiftBean disRewardTotal;
    public MiniRoomStatusBean roomStatus;

    public MiniProfileData() {
    }

    public static final class MiniProfileDataParser implements IParser {
        public MiniProfileData parse(JSONObject json) {
            return MiniProfileData.fromJSON(json);
        }

        public Object parseJson(JSONObject json) {
            return parse(json);
        }
    }

    /**
     * json must be non-null, because toString is called on it directly.
     */
    public static MiniProfileData fromJSON(JSONObject json) {
        return JSONUtils.fromJson(MiniProfileData.class, json.toString());
    }

    /**
     * These fields follow the superclass's in the Parcel and must be read back in the same order
     * by the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeParcelable(this.disRewardTotal, flags);
        dest.writeParcelable(this.roomStatus, flags);
    }

    protected MiniProfileData(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.disRewardTotal = in.readParcelable(MiniGiftBean.class.getClassLoader());
        this.roomStatus = in.readParcelable(MiniRoomStatusBean.class.getClassLoader());
    }

    /**
     * Parcelable creator that rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MiniProfileData> CREATOR = new Parcelable.Creator<MiniProfileData>() {
        @Override
        public MiniProfileData createFromParcel(Parcel source) {
            return new MiniProfileData(source);
        }

        @Override
        public MiniProfileData[] newArray(int size) {
            return new MiniProfileData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

}
