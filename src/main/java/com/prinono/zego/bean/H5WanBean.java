/*
 * Holds settings for an H5 entry: an int flag, tip text, default URL, version, sync string,
 * whether guest login is supported and whether a simple UI is used, and parcels them.
 * writeToParcel and the Parcel constructor keep one order: int, two strings, long, string, then
 * the two booleans as bytes.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class H5WanBean implements Parcelable {

	private int iswan;
	private String tip;
	private String default_url;
	/**
	 *  是否支持游客登录
	 */
	private boolean support_guest;
	/**
	 * Defaults to false and is the last byte in the parcel.
	 */
	private boolean isSimpleUI = false;
	private String sync; 

	public boolean isSimpleUI() {
		return isSimpleUI;
	}

	public void setSimpleUI(boolean simpleUI) {
		isSimpleUI = simpleUI;
	}

	private long version;

	public boolean isSupport_guest() {
		return support_guest;
	}

	public void setSupport_guest(boolean support_guest) {
		this.support_guest = support_guest;
	}

	public int getIswan() {
		return iswan;
	}

	public void setIswan(int iswan) {
		this.iswan = iswan;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getDefault_url() {
		return default_url;
	}

	public void setDefault_url(String default_url) {
		this.default_url = default_url;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}
	@Override
	public String toString() {
		// Builds on Object's toString, so the text starts with the class name and identity hash,
		// followed by iswan, tip, default_url and version only.
		return super.toString() + ": iswan=" + iswan + ", tip=" + tip + ", default_url=" + default_url + ", version=" + version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.iswan);
		dest.writeString(this.tip);
		dest.writeString(this.default_url);
		dest.writeLong(this.version);
		dest.writeString(this.sync);
		// Each flag becomes one byte, 1 for true and 0 for false; the constructor treats any
		// non-zero byte as true.
		dest.writeByte(this.support_guest ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isSimpleUI ? (byte) 1 : (byte) 0);
	}

	public static final Creator<H5WanBean> CREATOR = new Creator<H5WanBean>() {
		public H5WanBean parseParcel(Parcel source) {
			return new H5WanBean(source);
		}

		public H5WanBean[] newArrayOf(int size) {
			return new H5WanBean[size];
		}

		@Override
		public H5WanBean createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public H5WanBean[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	public H5WanBean() {
	}

	protected H5WanBean(Parcel source) {
		this.iswan = source.readInt();
		this.tip = source.readString();
		this.default_url = source.readString();
		this.version = source.readLong();
		this.sync = source.readString();
		this.support_guest = source.readByte() != 0;
		this.isSimpleUI = source.readByte() != 0;
	}

}
