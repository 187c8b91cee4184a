/*
 * Holds the settings of a secret live room and travels between components as a Parcelable. The
 * settings are a type constant plus the password, level or ticket value that this type uses. Type
 * 1 is a normal room; any other type counts as secret.
 */
package com.bralefen.secretlive;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.statistics.Events;

public class SecretLiveBean implements Parcelable {
    public static final int SECRET_TYPE_NORMAL = 1;
    public static final int SECRET_TYPE_LEVEL = 2;
    public static final int SECRET_TYPE_PASSWORD = 3;
    public static final int SECRET_TYPE_TICKET = 4;

    public int type;
    public String password;
    public int level;
    public int ticket;

    public SecretLiveBean(int type) {
        this.type = type;
    }

    public boolean isSecretLive() {
        return type != SECRET_TYPE_NORMAL;
    }

    public boolean isTicketSecretLive() {
        return type == SECRET_TYPE_TICKET;
    }

    /**
     * Maps the type to its statistics event name. Normal and unknown types give an empty string.
     */
    public String getSecretEvent() {
        String event = "";
        switch (type) {
            case SecretLiveBean.SECRET_TYPE_LEVEL:
                event = Events.SECRET_LIVE_LEVEL;
                break;
            case SecretLiveBean.SECRET_TYPE_PASSWORD:
                event = Events.SECRET_LIVE_PASSWORD;
                break;
            case SecretLiveBean.SECRET_TYPE_TICKET:
                event = Events.SECRET_LIVE_TICKET;
                break;
        }
        return event;
    }

    /**
     * Clears the three value fields but keeps the type.
     */
    public void reset() {
        this.level = 0;
        this.password = "";
        this.ticket = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor below, which reads type, password, level
     * and ticket in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.password);
        dest.writeInt(this.level);
        dest.writeInt(this.ticket);
    }

    protected SecretLiveBean(Parcel in) {
        this.type = in.readInt();
        this.password = in.readString();
        this.level = in.readInt();
        this.ticket = in.readInt();
    }

    public static final Creator<SecretLiveBean> CREATOR = new Creator<SecretLiveBean>() {
        public SecretLiveBean createFromParcel(Parcel source) {
            return new SecretLiveBean(source);
        }

        public SecretLiveBean[] newArray(int size) {
            return new SecretLiveBean[size];
        }
    };
}
