/*
 * Holds one stored key/value record with its save time, lifetime, type and an extra string, and
 * carries it across Android Parcels. The Parcel form and copy() both leave out _id, so a record
 * rebuilt from a Parcel has _id 0.
 */
package com.bralefen.cloudcontrol.info;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlDBInfo implements Parcelable {
	public long _id;
	public String key;
	public String value;
	public long savetime;
	public long expiretime;
	public int type;
	public String expand;

	public ControlDBInfo() {
	}

	@Override
	public String toString() {
		return "ControlDBInfo{" +
				"_id=" + _id +
				", key='" + key + '\'' +
				", value='" + value + '\'' +
				", savetime=" + savetime +
				", expiretime=" + expiretime +
				", type=" + type +
				", expand='" + expand + '\'' +
				'}';
	}

	/**
	 * Copies every field except _id, so the target keeps its own row id; a null source leaves this
	 * object unchanged.
	 */
	public void copy(ControlDBInfo info) {
		if(info!=null){
			this.key = info.key;
			this.value = info.value;
			this.savetime = info.savetime;
			this.expiretime = info.expiretime;
			this.type = info.type;
			this.expand = info.expand;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor below exactly,
		// or values land in the wrong fields.
		dest.writeString(this.key);
		dest.writeString(this.value);
		dest.writeLong(this.savetime);
		dest.writeLong(this.expiretime);
		dest.writeInt(this.type);
		dest.writeString(this.expand);
	}

    protected ControlDBInfo(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.savetime = in.readLong();
        this.expiretime = in.readLong();
        this.type = in.readInt();
        this.expand = in.readString();
    }

    public static final Creator<ControlDBInfo> CREATOR = new Creator<ControlDBInfo>() {
		@Override
		public ControlDBInfo createFromParcel(Parcel source) {
			return new ControlDBInfo(source);
		}

		@Override
		public ControlDBInfo[] newArray(int size) {
			return new ControlDBInfo[size];
		}
	};

	/**
	 * expiretime is read as seconds and savetime as epoch milliseconds, and a zero lifetime counts
	 * as already expired. Example: savetime 1,000,000 with expiretime 60 expires once the clock
	 * passes 1,060,000.
	 */
	public boolean isExpire() {
		if(this.expiretime==0){
			return true;
		}
		if (System.currentTimeMillis() - this.savetime > this.expiretime * 1000) {
			return true;
		}
		return false;
	}
}
