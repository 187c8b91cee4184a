/*
 * Parcelable tag with url, display name, tag name and banner, plus one shared static entry built
 * from fixed constants that callers get through getAllTag. isSchool checks only the display name
 * against a constant.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperTag implements Parcelable{
	private static final String ALL_URL = "";
	private static final String ALL_TAGNAME = "tag_all";
	private static final String ALL_NAME = "更多";
	public static final String SCHOOL_NAME = "校园";
	public static final String PROOM_NAME = "花音台";

	/**
	 * Built with the three-argument constructor, so its banner stays null; its name differs from
	 * SCHOOL_NAME, so isSchool returns false for it.
	 */
	public static SuperTag ALL_TAG = new SuperTag(ALL_URL, ALL_NAME, ALL_TAGNAME);
	public static SuperTag getAllTag() {
		return ALL_TAG;
	}

	public String url;
	public String name;
	public String tagname;
	public String banner;
	public boolean isSchool() {
		return SCHOOL_NAME.equals(name);
	}

	public SuperTag() {
		super();
	}

	public SuperTag(String url, String name, String tagname) {
		super();
		this.url = url;
		this.name = name;
		this.tagname = tagname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as url, name, tagname, banner; the Parcel constructor reads them back in the
		// same order.
		dest.writeString(this.url);
		dest.writeString(this.name);
		dest.writeString(this.tagname);
		dest.writeString(this.banner);
	}

	protected SuperTag(Parcel in) {
		this.url = in.readString();
		this.name = in.readString();
		this.tagname = in.readString();
		this.banner = in.readString();
	}

	public static final Parcelable.Creator<SuperTag> CREATOR = new Parcelable.Creator<SuperTag>() {
		@Override
		public SuperTag createFromParcel(Parcel source) {
			return new SuperTag(source);
		}

		@Override
		public SuperTag[] newArray(int size) {
			return new SuperTag[size];
		}
	};
}
