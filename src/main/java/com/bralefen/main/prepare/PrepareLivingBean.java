/*
 * Carries the fields chosen before going live and is passed between components as a Parcelable.
 * Parcel writing and reading must keep the same field order. equals and hashCode use cover path,
 * title, topic id and end time but not livelabel, and toString leaves it out too. Two beans that
 * differ only in label therefore compare equal.
 */
package com.bralefen.main.prepare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开播准备信息（封面、标题、话题等）
 */
public class PrepareLivingBean implements Parcelable {
	public String coverPath;
	public String title;
	public int topicId;
	public long endTime;
	public String livelabel;

	public String getLivelabel() {
		return livelabel;
	}

	public void setLivelabel(String livelabel) {
		this.livelabel = livelabel;
	}

	@Override
	public String toString() {
		return "PrepareLivingBean{" +
				"coverPath='" + coverPath + '\'' +
				", title='" + title + '\'' +
				", topicId=" + topicId +
				", endTime=" + endTime +
				'}';
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PrepareLivingBean that = (PrepareLivingBean) o;

		if (getTopicId() != that.getTopicId()) return false;
		if (getEndTime() != that.getEndTime()) return false;
		if (getCoverPath() != null ? !getCoverPath().equals(that.getCoverPath()) : that.getCoverPath() != null)
			return false;
		return getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() == null;

	}

	@Override
	public int hashCode() {
		int result = getCoverPath() != null ? getCoverPath().hashCode() : 0;
		result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
		result = 31 * result + getTopicId();
		// Folds the 64-bit end time into an int by XOR-ing its high and low halves, the same mix
		// Long.hashCode uses.
		result = 31 * result + (int) (getEndTime() ^ (getEndTime() >>> 32));
		return result;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public PrepareLivingBean() {
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order the Parcel constructor reads them back (cover, title, topic, end
		// time, label); changing one side alone shifts every later field.
		dest.writeString(this.coverPath);
		dest.writeString(this.title);
		dest.writeInt(this.topicId);
		dest.writeLong(this.endTime);

		dest.writeString(this.livelabel);
	}

	/**
	 * Used by CREATOR to rebuild a bean from a Parcel written by writeToParcel.
	 */
	protected PrepareLivingBean(Parcel in) {
		this.coverPath = in.readString();
		this.title = in.readString();
		this.topicId = in.readInt();
		this.endTime = in.readLong();
		this.livelabel = in.readString();
	}

	public static final Parcelable.Creator<PrepareLivingBean> CREATOR = new Parcelable.Creator<PrepareLivingBean>() {
		@Override
		public PrepareLivingBean createFromParcel(Parcel source) {
			return new PrepareLivingBean(source);
		}

		@Override
		public PrepareLivingBean[] newArray(int size) {
			return new PrepareLivingBean[size];
		}
	};
}
