/*
 * Holds one packet's details: sender identity, counts, status, time, total amount, the current
 * user's own amount and the list of receivers. It travels between components as a Parcel.
 * DialogUtils.parseDialogPackageInfo fills its fields from JSON, and the inherited errno, errmsg
 * and consume come from the response envelope. Fields are written and read in one fixed order, so
 * the writer and the Parcel constructor must change together.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.VerifiedBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class DialogPackageInfoBean extends BaseBean {

	public String sender;
	public int reshare;
	public String comment;
	public String ts_id;
	public int shares;
	public int status;
	public long time;
	public int amount;
	/**
	 * The current user's own amount, taken from data.uid_hb.amount. It stays 0 when the response
	 * has no such entry.
	 */
	public int mamountself;
	public List<DialogPackageUser> receivers;
	public String senderuid;
	public String nickname;
	public String icon;
	public VerifiedBean verifiedinfo;

	public DialogPackageInfoBean() {
		super();
	}

	/**
	 * Returns the verified real name with newline characters removed when one is present and
	 * non-empty. Otherwise it falls back to nickname, which may be null.
	 */
	public String getVerifiedName(){
		if(verifiedinfo!=null&& !TextUtils.isEmpty(verifiedinfo.realname)){
			return verifiedinfo.realname.replace("\n","");
		}
		return nickname;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass fields go first, and the Parcel constructor reads them first through
		// super(in). After that, every field must be read back in exactly this order and with the
		// same type.
		super.writeToParcel(dest, flags);
		dest.writeString(this.sender);
		dest.writeInt(this.reshare);
		dest.writeString(this.comment);
		dest.writeString(this.ts_id);
		dest.writeInt(this.shares);
		dest.writeInt(this.status);
		dest.writeLong(this.time);
		dest.writeInt(this.amount);
		dest.writeInt(this.mamountself);
		// Paired with createTypedArrayList using DialogPackageUser.CREATOR in the constructor, so
		// each receiver is rebuilt through its own Parcel constructor.
		dest.writeTypedList(receivers);
		dest.writeString(this.senderuid);
		dest.writeString(this.nickname);
		dest.writeString(this.icon);
		// Written with its class so that readParcelable can restore it using VerifiedBean's class
		// loader. A null value is allowed here.
		dest.writeParcelable(this.verifiedinfo, flags);
	}

	protected DialogPackageInfoBean(Parcel in) {
		super(in);
		this.sender = in.readString();
		this.reshare = in.readInt();
		this.comment = in.readString();
		this.ts_id = in.readString();
		this.shares = in.readInt();
		this.status = in.readInt();
		this.time = in.readLong();
		this.amount = in.readInt();
		this.mamountself = in.readInt();
		this.receivers = in.createTypedArrayList(DialogPackageUser.CREATOR);
		this.senderuid = in.readString();
		this.nickname = in.readString();
		this.icon = in.readString();
		this.verifiedinfo = (VerifiedBean) in.readParcelable(VerifiedBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by Android to rebuild instances from a Parcel. It delegates to the protected
	 * constructor, which mirrors writeToParcel.
	 */
	public static final Parcelable.Creator<DialogPackageInfoBean> CREATOR = new Parcelable.Creator<DialogPackageInfoBean>() {
		@Override
		public DialogPackageInfoBean createFromParcel(Parcel source) {
			return new DialogPackageInfoBean(source);
		}

		@Override
		public DialogPackageInfoBean[] newArray(int size) {
			return new DialogPackageInfoBean[size];
		}
	};
}
