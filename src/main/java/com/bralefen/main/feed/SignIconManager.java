/*
 * Keeps one process-wide lookup from a sign string to its image text and URL. updateSigns replaces
 * the whole table, and callers then look up entries by key or read the map. The two nested beans
 * are Parcelable, so a sign with its image can be passed between Android components.
 */
package com.bralefen.main.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignIconManager {

	/**
	 * The instance is created eagerly when the class loads, and the private constructor stops any
	 * other instance from being made.
	 */
	private static SignIconManager instance = new SignIconManager();

	private Map<String,SignImageBean> signImageMap = new HashMap<>();

	private SignIconManager() {

	}

	public static SignIconManager getInstance() {
		return instance;
	}

	/**
	 * A null list leaves the current table untouched. If a sign appears twice, the later bean's
	 * image wins.
	 */
	public void updateSigns(List<SignBean> beans){
		if(beans==null){
			return;
		}
		Map<String,SignImageBean> map = new HashMap<>();
		for (SignBean bean:beans) {
			map.put(bean.sign,bean.image);
		}
		// The new map is built off to the side and then assigned in one step, so a map already
		// returned by getSignImageMap keeps its old contents.
		signImageMap = map;
	}

	public SignImageBean getSignImage(String key){
		return signImageMap.get(key);
	}

	public Map<String,SignImageBean> getSignImageMap(){
		// Returns the live table itself, so changes the caller makes show up in getSignImage until
		// the next updateSigns call.
		return signImageMap;
	}

	public static class SignBean implements Parcelable {
		public static final Creator<SignBean> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readBean(source);
			}

			@Override
			public Object[] newArray(int size) {
				return newBeanArray(size);
			}

			public SignBean readBean(Parcel source){
				return new SignBean(source);
			}

			public SignBean[] newBeanArray(int size){
				return new SignBean[size];
			}

		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order, sign first and then image, must match the read order in the Parcel
			// constructor.
			dest.writeString(sign);
			dest.writeParcelable(image,flags);
		}

		public String sign;

		public SignImageBean image;

		public SignBean() {
		}
		protected SignBean(Parcel in) {
			sign = in.readString();
			image = in.readParcelable(SignImageBean.class.getClassLoader());
		}
	}

	public static class SignImageBean implements Parcelable {
		public static final Creator<SignImageBean> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readBean(source);
			}

			@Override
			public Object[] newArray(int size) {
				return newBeanArray(size);
			}

			public SignImageBean readBean(Parcel source){
				return new SignImageBean(source);
			}

			public SignImageBean[] newBeanArray(int size){
				return new SignImageBean[size];
			}

		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The text and url fields are written in the same order that the Parcel constructor
			// reads them back.
			dest.writeString(text);
			dest.writeString(url);
		}


		public String text;

		public String url;

		public SignImageBean() {
		}
		protected SignImageBean(Parcel in) {
			text = in.readString();
			url = in.readString();
		}
	}
}
