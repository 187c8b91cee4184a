/*
 * Holds the layout of the mic area: a version, the list of per-slot details, a gift flag and the
 * screen width and height ratios, and carries them across a Parcel.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LayoutBean implements Parcelable {
	private long version;
	private List<LayoutDetailsBean> details;
	private boolean gift;
	private int screen_width_ratio;
	private int screen_height_ratio;

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public List<LayoutDetailsBean> getDetails() {
		return details;
	}

	public void setDetails(List<LayoutDetailsBean> details) {
		this.details = details;
	}

	/**
	 * LiveMicLayoutBean.showGift returns this value when a layout is present.
	 */
	public boolean isGift() {
		return gift;
	}

	public void setGift(boolean gift) {
		this.gift = gift;
	}

	public int getScreen_width_ratio() {
		return screen_width_ratio;
	}

	public int getScreen_height_ratio() {
		return screen_height_ratio;
	}

	public LayoutBean() {

	}

	@Override
	public String toString() {
		return "LayoutBean{" +
				"version=" + version +
				", details=" + details +
				", gift=" + gift +
				", screen_width_ratio=" + screen_width_ratio +
				", screen_height_ratio=" + screen_height_ratio +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.version);
		// The parcel order, version, details, width, height, gift, differs from the field order;
		// the constructor must read in this parcel order. writeTypedList records a null list as
		// such, and createTypedArrayList then returns null rather than an empty list.
		dest.writeTypedList(this.details);
		dest.writeInt(this.screen_width_ratio);
		dest.writeInt(this.screen_height_ratio);
		dest.writeByte(this.gift ? (byte) 1 : (byte) 0);
	}

	protected LayoutBean(Parcel in) {
		this.version = in.readLong();
		// Each detail is rebuilt through LayoutDetailsBean.CREATOR.
		this.details = in.createTypedArrayList(LayoutDetailsBean.CREATOR);
		this.screen_width_ratio = in.readInt();
		this.screen_height_ratio = in.readInt();
		this.gift = in.readByte() != 0;
	}

	public static final Creator<LayoutBean> CREATOR = new Creator<LayoutBean>() {
		@Override
		public LayoutBean createFromParcel(Parcel source) {
			return new LayoutBean(source);
		}

		@Override
		public LayoutBean[] newArray(int size) {
			return new LayoutBean[size];
		}
	};
}
