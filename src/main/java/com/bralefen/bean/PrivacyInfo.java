/*
 * Describes how access is restricted: a type code, level, price and consumer count as ints, plus
 * two Y/N string flags. It is filled from JSON by fromJSON or from a Parcel, and isAuthorized and
 * isPreview turn the flags into booleans. writeToParcel and the Parcel constructor share the order
 * int, int, int, string, int, string.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PrivacyInfo implements Parcelable {
    public int privacy_type;
    public int level;
    public int price;
    public String authorized;
    public int consumers;
    public String preview;

    /**
     * A null object gives null. A missing or non-numeric int key becomes 0 through optInt, and a
     * missing string key becomes "", so both flag checks then return false.
     */
    public static PrivacyInfo fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PrivacyInfo info = new PrivacyInfo();
        info.privacy_type = jsonObject.optInt("privacy_type");
        info.level = jsonObject.optInt("level");
        info.price = jsonObject.optInt("price");
        info.authorized = jsonObject.optString("authorized");
        info.consumers = jsonObject.optInt("consumers");
        info.preview = jsonObject.optString("preview");
        return info;
    }

    public boolean isAuthorized() {
        // Case-insensitive and null-tolerant because the literal is the receiver: "Y" or "y" gives
        // true, while null, "", "N" or any other value gives false.
        if ("Y".equalsIgnoreCase(authorized)) {
            return true;
        }
        return false;
    }

    public boolean isPreview() {
        // Same rule as isAuthorized, applied to preview.
        if ("Y".equalsIgnoreCase(preview)) {
            return true;
        }
        return false;
    }

    /**
     * Codes compared against privacy_type: 1, 2 and 3. Neither fromJSON nor the Parcel constructor
     * checks that privacy_type holds one of them.
     */
    public static final class PrivacyType {
        public static int PASSWORD = 1;
        public static int TICKET = 2;
        public static int LEVEL = 3;
    }

    public PrivacyInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.privacy_type);
        dest.writeInt(this.level);
        dest.writeInt(this.price);
        dest.writeString(this.authorized);
        dest.writeInt(this.consumers);
        dest.writeString(this.preview);
    }

    protected PrivacyInfo(Parcel in) {
        this.privacy_type = in.readInt();
        this.level = in.readInt();
        this.price = in.readInt();
        this.authorized = in.readString();
        this.consumers = in.readInt();
        this.preview = in.readString();
    }

    public static final Creator<PrivacyInfo> CREATOR = new Creator<PrivacyInfo>() {
        @Override
        public PrivacyInfo createFromParcel(Parcel source) {
            return new PrivacyInfo(source);
        }

        @Override
        public PrivacyInfo[] newArray(int size) {
            return new PrivacyInfo[size];
        }
    };
}
