package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video settings the server gives a layout: frame size, frame rate and bitrate, which replace the
 * engine's fixed configuration.
 */
public class FpsInfo implements Parcelable {
	private int width;
	private int height;
	private int fps;
	private int rate;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFps() {
		return fps;
	}

	public int getRate() {
		return rate;
	}

	public FpsInfo() {
	}

	@Override
	public String toString() {
		return "FpsInfo{width=" + width + ", height=" + height + ", fps=" + fps + ", rate=" + rate + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeInt(this.fps);
		dest.writeInt(this.rate);
	}

	protected FpsInfo(Parcel in) {
		this.width = in.readInt();
		this.height = in.readInt();
		this.fps = in.readInt();
		this.rate = in.readInt();
	}

	public static final Creator<FpsInfo> CREATOR = new Creator<FpsInfo>() {
		@Override
		public FpsInfo createFromParcel(Parcel source) {
			return new FpsInfo(source);
		}

		@Override
		public FpsInfo[] newArray(int size) {
			return new FpsInfo[size];
		}
	};
}
