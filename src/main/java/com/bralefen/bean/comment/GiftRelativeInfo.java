/*
 * Describes one gift send: a repeat id, the repeat and per-send counts, a KTV flag, the gift's
 * GiftPropertyBean, a custom repeat bean, point data, display time and ratio, and multi-repeat
 * styles. Capability checks delegate to the property bean and return false or 0 when it is null.
 * The factory methods build a default send with both counts set to 1 and a time-based id. The
 * whole object is parcelled field by field, including the nested beans and the style list.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;

import java.util.List;

public class GiftRelativeInfo implements Parcelable {
	public String repeatId;
	public int repeatNum;
	public int sendNum; // 单次发送礼物的数量
	public int ktv;// 1：KTV，0：不是
	
	public GiftPropertyBean property;
	public GiftCustomRepeatBean customRepeat;

	public String pointArray;//json数组
	public float displayTime;// 展示时长，单位s
	public float displayRatio;//展示占屏幕的百分比，0.0~1.0
	public List<GiftRepeatStyleInfo> repeat_style;	// 多连击

	@Override
	public String toString() {
		return "GiftRelativeInfo{" +
				"repeatId='" + repeatId + '\'' +
				", repeatNum=" + repeatNum +
				", sendNum=" + sendNum +
				", property=" + property +
				'}';
	}

	public GiftRelativeInfo() {};
	
	/**
	 * Leaves sendNum at 0; the four-argument constructor is the one that sets it.
	 */
	public GiftRelativeInfo(String ri, int rn, GiftPropertyBean pb) {
		this.repeatId = ri;
		this.repeatNum = rn;
		this.property = pb;
	}
	
	public GiftRelativeInfo(String ri, int rn, int sn, GiftPropertyBean pb) {
		this.repeatId = ri;
		this.repeatNum = rn;
		this.sendNum = sn;
		this.property = pb;
	}

	/**
	 * 是否支持豪华礼物
	 */
	public boolean isPrivilegeGift() {
		// Returns false when property is null; otherwise true only when the bean's privilege
		// equals 1.
		return (property != null) && (property.isPrivilegeGift());
	}
	
	public boolean isSupportEffectGift() {
		return property == null ? false : property.isSupportEffectGift();
	}
	
	public boolean isSupportRepeatSendGift() {
		return property == null ? false : property.isSupportRepeatSendGift();
	}
	
	public boolean isBingRepeat() {
		return property == null ? false : property.isBingRepeat();
	}

	public boolean isKTV() {
		return ktv == 1;
	}

	public int getSkinIndex() {
		return property == null ? 0 : property.getSkinIndex();
	}

	public static GiftRelativeInfo createCompatible() {
        // The id is the current wall-clock time in milliseconds, as a string, so two calls within
        // the same millisecond get the same id.
        String repeatId = String.valueOf(System.currentTimeMillis());
		GiftPropertyBean property = GiftPropertyBean.createCompatible();
		return new GiftRelativeInfo(repeatId, 1, 1, property);
	}

	public static GiftRelativeInfo createGiftFlyCompatible() {
		// Uses System.nanoTime instead, a finer-grained monotonic value that is not wall-clock
		// time, so ids from calls made in quick succession are much less likely to match.
		String repeatId = String.valueOf(System.nanoTime());
		GiftPropertyBean property = GiftPropertyBean.createCompatible();
		return new GiftRelativeInfo(repeatId, 1, 1, property);
	}

	public boolean isEmpty() {
		// Ignores sendNum, ktv and the display fields. For example, the no-argument constructor
		// gives true, while createCompatible gives false because repeatId and property are set.
		return repeatId == null && property == null && repeatNum == 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in the Parcel constructor exactly.
		dest.writeString(this.repeatId);
		dest.writeInt(this.repeatNum);
		dest.writeInt(this.sendNum);
		dest.writeInt(this.ktv);
		dest.writeParcelable(this.property, flags);
		dest.writeParcelable(this.customRepeat, flags);
		dest.writeString(this.pointArray);
		dest.writeFloat(this.displayTime);
		dest.writeFloat(this.displayRatio);
		// A null repeat_style is written as a marker and comes back as null from
		// createTypedArrayList.
		dest.writeTypedList(this.repeat_style);
	}

	protected GiftRelativeInfo(Parcel in) {
		this.repeatId = in.readString();
		this.repeatNum = in.readInt();
		this.sendNum = in.readInt();
		this.ktv = in.readInt();
		this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
		this.customRepeat = in.readParcelable(GiftCustomRepeatBean.class.getClassLoader());
		this.pointArray = in.readString();
		this.displayTime = in.readFloat();
		this.displayRatio = in.readFloat();
		this.repeat_style = in.createTypedArrayList(GiftRepeatStyleInfo.CREATOR);
	}

	public static final Creator<GiftRelativeInfo> CREATOR = new Creator<GiftRelativeInfo>() {
		@Override
		public GiftRelativeInfo createFromParcel(Parcel source) {
			return new GiftRelativeInfo(source);
		}

		@Override
		public GiftRelativeInfo[] newArray(int size) {
			return new GiftRelativeInfo[size];
		}
	};
}
