/*
 * Describes one available app version, mapped from JSON keys through Gson names and stored in a
 * BaseBean. Its getters turn raw strings into values: "y" flags become booleans, the add time in
 * seconds becomes a date string, and the file MD5 is read on demand from the inherited data JSON.
 * Parcel support writes the base bean first and then the fields below, and the constructor reads
 * them back in the same order.
 */
package com.bralefen.upgrade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bralefen.utils.TimeUtils;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.db.annotation.Transient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo extends BaseBean {

    @SerializedName("versioncode")
    public int versionCode;

    @SerializedName("versionname")
    public String versionName;

    public String title;

    public String message;

    public String popup;

    public String forced;

    public String url;

    public String addtime;

    /**
     * Not written to the Parcel; it is filled from data by getFileMd5 when it is needed.
     */
    @Transient
    private String fileMd5;

    public boolean getPopup() {
        if (popup != null) {
            // The match ignores case, so "y" and "Y" are true; null, "n" and any other value are
            // false.
            return "y".equalsIgnoreCase(popup);
        }
        return false;
    }

    public boolean getForced() {
        if (forced != null) {
            return "y".equalsIgnoreCase(forced);
        }
        return false;
    }

    public String getAddTime() {
        try {
            // addtime holds seconds and is multiplied by 1000 to give milliseconds, so "86400"
            // becomes 86400000. A null or non-numeric value throws, and the catch turns that into
            // an empty string.
            return TimeUtils.formatTimeGmt(Long.valueOf(addtime) * 1000, "yyyy-MM-dd");
        } catch (Exception e) {

        }
        return "";
    }

    public String getMessage() {
        return message;
    }

    public String getFileMd5() {
        // Parses data only while fileMd5 is still empty. optString gives "" when there is no md5
        // key, so a later call parses again.
        if (TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                fileMd5 = dataJson.optString("md5");
            } catch (JSONException e) {
                // On malformed JSON the trace is printed and the current fileMd5, null or empty,
                // is returned.
                e.printStackTrace();
            }
        }
        return fileMd5;
    }

    public UpgradeInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base bean is written first so the reads in the Parcel constructor line up; the field
        // order after it must match exactly.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.popup);
        dest.writeString(this.forced);
        dest.writeString(this.url);
        dest.writeString(this.addtime);
    }

    protected UpgradeInfo(Parcel in) {
        super(in);
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.title = in.readString();
        this.message = in.readString();
        this.popup = in.readString();
        this.forced = in.readString();
        this.url = in.readString();
        this.addtime = in.readString();
    }

    public static final Parcelable.Creator<UpgradeInfo> CREATOR = new Parcelable.Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel source) {
            return new UpgradeInfo(source);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", message='" + message + '\'' +
                ", popup='" + popup + '\'' +
                ", forced='" + forced + '\'' +
                ", url='" + url + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", addtime='" + addtime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
