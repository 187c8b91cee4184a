/*
 * Holds identity verification details, each name and ID as a plain and a hide_ version, plus
 * nickname, signature and mobile. All seven strings are copied through a Parcel after BaseBean's
 * data, and toString renders every one of them.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 实名认证信息
 *
 */
public class VerifiedInfoBean extends BaseBean {
	public String realname;// 真实姓名
	public String hide_realname;// 真实姓名
	public String credentials;// 身份证号码
	public String hide_credentials;// 身份证号码
	public String nickname;// 昵称(登录账号)
	public String signature;// 签名(简介)
	public String mobile;// 手机号码

	public VerifiedInfoBean() {
	}
	
	@Override
	public String toString() {
		// Each value sits in single quotes after its field name, and a null field prints as the
		// word null, for example realname='null'.
		return "VerifiedInfoBean{" +
				"realname='" + realname + '\'' +
				", hide_realname='" + hide_realname + '\'' +
				", credentials='" + credentials + '\'' +
				", hide_credentials='" + hide_credentials + '\'' +
				", nickname='" + nickname + '\'' +
				", signature='" + signature + '\'' +
				", mobile='" + mobile + '\'' +
				'}';
	}

	@Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        // The seven strings go out in declaration order, and the Parcel constructor reads them
        // back in the same order; null strings come back as null.
        dest.writeString(this.realname);
        dest.writeString(this.hide_realname);
        dest.writeString(this.credentials);
        dest.writeString(this.hide_credentials);
        dest.writeString(this.nickname);
        dest.writeString(this.signature);
        dest.writeString(this.mobile);
    }


	protected VerifiedInfoBean(Parcel in) {
	    // Base data comes first because writeToParcel calls super before writing its own fields.
	    super(in);
        this.realname = in.readString();
        this.hide_realname = in.readString();
        this.credentials = in.readString();
        this.hide_credentials = in.readString();
        this.nickname = in.readString();
        this.signature = in.readString();
        this.mobile = in.readString();
    }

    public static final Parcelable.Creator<VerifiedInfoBean> CREATOR = new Parcelable.Creator<VerifiedInfoBean>() {
		
		@Override
		public VerifiedInfoBean createFromParcel(Parcel source) {
			return new VerifiedInfoBean(source);
		}

		@Override
		public VerifiedInfoBean[] newArray(int size) {
			return new VerifiedInfoBean[size];
		}
	};
}
