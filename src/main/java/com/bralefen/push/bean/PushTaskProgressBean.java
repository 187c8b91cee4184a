/*
 * Holds task-progress counters read from finish, limit, type and sun; parse skips the base parser
 * and ignores a null object. The four ints follow the base fields in the parcel in the order
 * limit, type, finish, sun, which the Parcel constructor must mirror.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushTaskProgressBean extends BasePushMessage {
    /**
     * Named values for the type field.
     */
    public static final int TYPE_ZHUBO = 2;
    public static final int TYPE_SUN = 3;
    public int limit;
    public int type;
    public int finish;
    public int sun;

    @Override
    public void parse(JSONObject object) {
        if (null != object) {
            // Absent keys give 0 through optInt.
            finish = object.optInt("finish");
            limit = object.optInt("limit");
            type = object.optInt("type");
            sun = object.optInt("sun");
        }
    }

    @Override
    public String toString() {
        return "PushTaskProgressBean{" +
                "limit=" + limit +
                ", type=" + type +
                ", finish=" + finish +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Changing this order without changing the Parcel constructor makes each int land in the
        // wrong field; for example, limit would receive type.
        dest.writeInt(this.limit);
        dest.writeInt(this.type);
        dest.writeInt(this.finish);
        dest.writeInt(this.sun);
    }

    public PushTaskProgressBean() {
    }

    protected PushTaskProgressBean(Parcel in) {
        super(in);
        this.limit = in.readInt();
        this.type = in.readInt();
        this.finish = in.readInt();
        this.sun = in.readInt();
    }

    public static final Parcelable.Creator<PushTaskProgressBean> CREATOR = new Parcelable.Creator<PushTaskProgressBean>() {
        @Override
        public PushTaskProgressBean createFromParcel(Parcel in) {
            return new PushTaskProgressBean(in);
        }

        @Override
        public PushTaskProgressBean[] newArray(int size) {
            return new PushTaskProgressBean[size];
        }
    };
}
