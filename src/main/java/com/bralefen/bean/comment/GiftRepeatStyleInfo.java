/*
 * Holds one repeat-count text style: a start_number, font size, border width and colour, and a
 * list of colour strings. Its only constructor reads from a Parcel, taking the fields in the order
 * writeToParcel writes them. Instances are normally created through CREATOR, which also supports
 * the typed list in GiftRelativeInfo.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GiftRepeatStyleInfo implements Parcelable {


	/**
	 * start_number : 5
	 * font_size : 1.5
	 * border_width : 0.0
	 * border_color :
	 * color : ["#FF75C1","#EE4545"]
	 */

	public int start_number;
	public float font_size;
	public float border_width;
	public String border_color;
	public List<String> color;

	protected GiftRepeatStyleInfo(Parcel in) {
		start_number = in.readInt();
		font_size = in.readFloat();
		border_width = in.readFloat();
		border_color = in.readString();
		// createStringArrayList returns null when a null list was written, so color may be null
		// after unparcelling.
		color = in.createStringArrayList();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay in step with the constructor's reads, or the floats and strings are
		// misread.
		dest.writeInt(start_number);
		dest.writeFloat(font_size);
		dest.writeFloat(border_width);
		dest.writeString(border_color);
		dest.writeStringList(color);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GiftRepeatStyleInfo> CREATOR = new Creator<GiftRepeatStyleInfo>() {
		@Override
		public GiftRepeatStyleInfo createFromParcel(Parcel in) {
			return new GiftRepeatStyleInfo(in);
		}

		@Override
		public GiftRepeatStyleInfo[] newArray(int size) {
			return new GiftRepeatStyleInfo[size];
		}
	};
}
