/*
 * Describes one task with progress counters, display texts, completion flags and an integer kind,
 * and copies it through an Android Parcel; TargetTaskBean holds a list of these. The two helper
 * methods classify a task only by the int field type, never by the string task_type. Write and
 * read orders must stay identical, including the boolean stored as one byte.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

public class Task implements Parcelable{
	/**
	 * Values for type; the gift kinds are 4, 5 and 6, and the fans-group kind is 3.
	 */
	public static final int TASK_TYPE_NONE = 0;
	public static final int TASK_TYPE_CUSTOMER = 1;//自定义
	public static final int TASK_TYPE_FOCUS = 2;//粉丝数
	public static final int TASK_TYPE_FANS_GROUP = 3;//粉丝团任务
	public static final int TASK_TYPE_GIFT_COUNT_ALL = 4;//礼物总数
	public static final int TASK_TYPE_GIFT_MONEY = 5;//礼物金额
	public static final int TASK_TYPE_GIFT_COUNT_SPECFICI = 6;//特定礼物个数

	public String task_type;
	public long  process;
	public long  total;
	public String name;
	public String task_name;
	public String icon;
	public String text_1;
	public String text_2;
	public String button_text;
	public int type;
	public int user_is_done;
	public boolean anchor_is_done;
	public int is_open;


	public Task() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.task_type);
		dest.writeLong(this.process);
		dest.writeLong(this.total);
		dest.writeString(this.name);
		dest.writeString(this.task_name);
		dest.writeString(this.icon);
		dest.writeString(this.text_1);
		dest.writeString(this.text_2);
		dest.writeString(this.button_text);
		dest.writeInt(this.type);
		dest.writeInt(this.user_is_done);
		// The flag is stored as byte 1 or 0, and the constructor treats any nonzero byte as true.
		dest.writeByte(this.anchor_is_done ? (byte) 1 : (byte) 0);
		dest.writeInt(this.is_open);
	}

	protected Task(Parcel in) {
		this.task_type = in.readString();
		this.process = in.readLong();
		this.total = in.readLong();
		this.name = in.readString();
		this.task_name = in.readString();
		this.icon = in.readString();
		this.text_1 = in.readString();
		this.text_2 = in.readString();
		this.button_text = in.readString();
		this.type = in.readInt();
		this.user_is_done = in.readInt();
		this.anchor_is_done = in.readByte() != 0;
		this.is_open = in.readInt();
	}

	public static final Creator<Task> CREATOR = new Creator<Task>() {
		@Override
		public Task createFromParcel(Parcel source) {
			return new Task(source);
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
	};

	/**
	 * True only for the three gift kinds; for example, type 5 gives true, while type 3 gives false
	 * and is matched by isFansGroupReleated instead.
	 */
	public boolean isGiftReleated(){
		return type == TASK_TYPE_GIFT_COUNT_ALL ||type==TASK_TYPE_GIFT_MONEY||type==TASK_TYPE_GIFT_COUNT_SPECFICI;
	}
	public boolean isFansGroupReleated(){
		return type==TASK_TYPE_FANS_GROUP;
	}
}
