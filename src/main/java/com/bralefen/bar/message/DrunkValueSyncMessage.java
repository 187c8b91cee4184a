/*
 * Carries a wine_rate value for one uid. parse reads both fields, and wine_rate becomes 0 when it
 * is missing.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class DrunkValueSyncMessage extends BasePushMessage {

    public int wine_rate;
    public String uid;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        uid = json.optString("uid");
        wine_rate = json.optInt("wine_rate");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel holds wine_rate before uid, the reverse of the parse order. The constructor
        // below follows this Parcel order, and the two must change together.
        dest.writeInt(this.wine_rate);
        dest.writeString(this.uid);
    }

    public DrunkValueSyncMessage() {
    }

    protected DrunkValueSyncMessage(Parcel in) {
        super(in);
        this.wine_rate = in.readInt();
        this.uid = in.readString();
    }

    /**
     * Prints both fields, for example DrunkValueSyncMessage{wine_rate=3, uid='u1'}.
     */
    @Override
    public String toString() {
        return "DrunkValueSyncMessage{" +
                "wine_rate=" + wine_rate +
                ", uid='" + uid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DrunkValueSyncMessage> CREATOR = new Parcelable.Creator<DrunkValueSyncMessage>() {
        @Override
        public DrunkValueSyncMessage createFromParcel(Parcel source) {
            return new DrunkValueSyncMessage(source);
        }

        @Override
        public DrunkValueSyncMessage[] newArray(int size) {
            return new DrunkValueSyncMessage[size];
        }
    };
}
