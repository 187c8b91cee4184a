package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One window of a free layout: the corner it is measured from ("top_left" or "bottom_right"), its
 * place and size in percent of the frame (or dp once measured), and whether it may be zoomed or
 * dragged.
 */
public class LayoutDetailsBean implements Parcelable {
	private String base;
	private float x;
	private float y;
	private float width;
	private float height;
	private boolean zoomable;
	private boolean movable;

	public String getBase() {
		return base;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public boolean isZoomable() {
		return zoomable;
	}

	public boolean isMovable() {
		return movable;
	}

	public LayoutDetailsBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.base);
		dest.writeFloat(this.x);
		dest.writeFloat(this.y);
		dest.writeFloat(this.width);
		dest.writeFloat(this.height);
		dest.writeByte(this.zoomable ? (byte) 1 : (byte) 0);
		dest.writeByte(this.movable ? (byte) 1 : (byte) 0);
	}

	protected LayoutDetailsBean(Parcel in) {
		this.base = in.readString();
		this.x = in.readFloat();
		this.y = in.readFloat();
		this.width = in.readFloat();
		this.height = in.readFloat();
		this.zoomable = in.readByte() != 0;
		this.movable = in.readByte() != 0;
	}

	public static final Creator<LayoutDetailsBean> CREATOR = new Creator<LayoutDetailsBean>() {
		@Override
		public LayoutDetailsBean createFromParcel(Parcel source) {
			return new LayoutDetailsBean(source);
		}

		@Override
		public LayoutDetailsBean[] newArray(int size) {
			return new LayoutDetailsBean[size];
		}
	};
}
