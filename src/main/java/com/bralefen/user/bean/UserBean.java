/*
 * Models a user event tagged by an int type, carrying ids, names, a captcha, a source,
 * verification info, a list of bindings and a notice; BindMobileActivity receives these over
 * EventBus and branches on type. It is Parcelable: after the BaseBean state, ten fields are
 * written in a fixed order, and the Parcel constructor reads them back in that same order, so both
 * lists must change together.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class UserBean extends BaseBean {
    public int type;

    public String mUserId;

    public String mUserName;

    public AuchorMeBean anchorBean;

    public String mRelateId;

    public String captcha;

    public String source;

    public VerifiedInfoBean verifiedInfo;

    public ArrayList<BindBean> binds;
    public String notice;

    /**
     * Defaults to true and is not written to the Parcel, so a copy rebuilt from a Parcel is true
     * again whatever the sender held.
     */
    public boolean mShowToast = true;
    /**
     * These static flags are shared by every instance and are not parcelled.
     */
    public static boolean needAuth;
    public static boolean tokenFail;

    public UserBean() {}

    /**
     * Sets the type that subscribers switch on, e.g. 20, 23 or 37 in BindMobileActivity, or 2 as
     * posted there on back press.
     */
    public UserBean(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out verifiedInfo, notice and mShowToast.
        return "UserBean{" +
                "type=" + type +
                ", mUserId='" + mUserId + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", anchorBean=" + anchorBean +
                ", mRelateId='" + mRelateId + '\'' +
                ", captcha='" + captcha + '\'' +
                ", source='" + source + '\'' +
                ", binds=" + binds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.mUserId);
        dest.writeString(this.mUserName);
        dest.writeParcelable(this.anchorBean, flags);
        dest.writeString(this.mRelateId);
        dest.writeString(this.captcha);
        dest.writeString(this.source);
        dest.writeParcelable(this.verifiedInfo, flags);
        dest.writeTypedList(this.binds);
        dest.writeString(this.notice);
    }

    /**
     * Reads in the same order writeToParcel writes, after BaseBean has consumed its own part.
     */
    protected UserBean(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.mUserId = in.readString();
        this.mUserName = in.readString();
        this.anchorBean = in.readParcelable(AuchorMeBean.class.getClassLoader());
        this.mRelateId = in.readString();
        this.captcha = in.readString();
        this.source = in.readString();
        this.verifiedInfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
        this.binds = in.createTypedArrayList(BindBean.CREATOR);
        this.notice = in.readString();
    }

    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
