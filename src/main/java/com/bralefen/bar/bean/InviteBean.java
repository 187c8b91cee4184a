/*
 * Carries one invitedid string, parcelled after BaseBean's part; toString prints only that field.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class InviteBean extends BaseBean {
    public String invitedid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
    }

    public InviteBean() {
    }

    /**
     * super(in) runs first, matching the order writeToParcel uses.
     */
    protected InviteBean(Parcel in) {
        super(in);
        this.invitedid = in.readString();
    }

    public static final Creator<InviteBean> CREATOR = new Creator<InviteBean>() {
        @Override
        public InviteBean createFromParcel(Parcel source) {
            return new InviteBean(source);
        }

        @Override
        public InviteBean[] newArray(int size) {
            return new InviteBean[size];
        }
    };

    /**
     * It prints only invitedid and none of BaseBean's fields, so log output shows nothing of the
     * inherited part.
     */
    @Override
    public String toString() {
        return "InviteBean{" +
                "invitedid='" + invitedid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
