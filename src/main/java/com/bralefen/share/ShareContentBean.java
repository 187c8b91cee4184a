/*
 * Holds the share content returned by the share-link request and lets it travel through a Parcel.
 * writeToParcel writes the base fields through super and then these seven fields in a fixed order,
 * and the Parcel constructor reads them back in that same order, so adding or moving a field means
 * changing both together.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ShareContentBean extends BaseBean {

	public String title;
	public String content;
	public String url;
	public String image;
	public String appid;
	public String path;
	public int wxType;

	public ShareContentBean() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(url);
		dest.writeString(image);
		dest.writeString(appid);
		dest.writeString(path);
		dest.writeInt(wxType);
	}

	protected ShareContentBean(Parcel in) {
		super(in);
		title = in.readString();
		content = in.readString();
		url = in.readString();
		image = in.readString();
		appid = in.readString();
		path = in.readString();
		wxType = in.readInt();
	}

	@Override
	public String toString() {
		// appid, path and wxType are left out of this text.
		return "ShareContentBean{" + "title='" + title + '\'' + ", content='" + content + '\'' + ", url='" + url + '\'' + ", image='" + image + '\''
				+ '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds instances from a Parcel through this public static CREATOR field.
	 */
	public static final Parcelable.Creator<ShareContentBean> CREATOR = new Parcelable.Creator<ShareContentBean>() {
		@Override
		public ShareContentBean createFromParcel(Parcel source) {
			return new ShareContentBean(source);
		}

		@Override
		public ShareContentBean[] newArray(int size) {
			return new ShareContentBean[size];
		}
	};
}
