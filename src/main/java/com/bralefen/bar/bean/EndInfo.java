/*
 * Holds the three end_ string fields, filled either from a JSON object by parseJSON or from a
 * Parcel. Unlike the other beans it implements Parcelable directly, so its parcel form holds just
 * these three strings, in declaration order.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EndInfo implements Parcelable {
    public String end_suid;
    public String end_msg;
    public String end_cross_msg;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.end_suid);
        dest.writeString(this.end_msg);
        dest.writeString(this.end_cross_msg);
    }

    public EndInfo() {
    }

    /**
     * optString does not throw on a missing key and supplies its empty default instead, so the
     * fields set here are not null. The data argument itself must not be null.
     */
    public void parseJSON(JSONObject data) {
        end_suid = data.optString("end_suid");
        end_msg = data.optString("end_msg");
        end_cross_msg = data.optString("end_cross_msg");
    }

    protected EndInfo(Parcel in) {
        this.end_suid = in.readString();
        this.end_msg = in.readString();
        this.end_cross_msg = in.readString();
    }

    public static final Creator<EndInfo> CREATOR = new Creator<EndInfo>() {
        @Override
        public EndInfo createFromParcel(Parcel source) {
            return new EndInfo(source);
        }

        @Override
        public EndInfo[] newArray(int size) {
            return new EndInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
