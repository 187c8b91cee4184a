/*
 * Describes one receiver of a packet: the amount they got, their id, comment, nickname, icon and
 * optional verified info. DialogUtils fills the package-private t_uid and t_comment fields
 * directly during parsing. It is Parcelable so that DialogPackageInfoBean can carry a typed list
 * of receivers.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.VerifiedBean;

public class DialogPackageUser implements Parcelable {
	public int amount;
	String t_uid;
	String t_comment;
	public String nickname;
	public String icon;
	public VerifiedBean verifiedinfo;

	public DialogPackageUser() {
		super();
	}

	/**
	 * Prefers a non-empty verified real name and otherwise returns nickname. Unlike
	 * DialogPackageInfoBean's version, it keeps any newlines in the real name.
	 */
	public String getVerifiedName(){
		if(verifiedinfo!=null&&!TextUtils.isEmpty(verifiedinfo.realname)){
			return verifiedinfo.realname;
		}
		return nickname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order t_uid, amount, t_comment, nickname, icon, verifiedinfo must match the Parcel
		// constructor below field for field.
		dest.writeString(this.t_uid);
		dest.writeInt(this.amount);
		dest.writeString(this.t_comment);
		dest.writeString(this.nickname);
		dest.writeString(this.icon);
		dest.writeParcelable(this.verifiedinfo,flags);
	}

	protected DialogPackageUser(Parcel in) {
		this.t_uid = in.readString();
		this.amount = in.readInt();
		this.t_comment = in.readString();
		this.nickname = in.readString();
		this.icon = in.readString();
		this.verifiedinfo = (VerifiedBean) in.readParcelable(VerifiedBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<DialogPackageUser> CREATOR = new Parcelable.Creator<DialogPackageUser>() {
		@Override
		public DialogPackageUser createFromParcel(Parcel source) {
			return new DialogPackageUser(source);
		}

		@Override
		public DialogPackageUser[] newArray(int size) {
			return new DialogPackageUser[size];
		}
	};
}
