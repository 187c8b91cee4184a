/*
 * Tracks one chosen photo through compression and upload: the original file path, the compressed
 * file path, the URL returned by the server, and whether an upload is running. Setting a new
 * source path clears the other three, so results of an earlier upload do not carry over to a new
 * photo. The state is Parcelable, with the upload flag stored as a byte.
 */
package com.bralefen.main.prepare;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PreparePhotoBean implements Parcelable {
	private String sourcePath;
	private String compressPath;
	private String httpUrl;
	private boolean isUploading = false;

	public PreparePhotoBean() {
	}


	protected PreparePhotoBean(Parcel in) {
		this.sourcePath = in.readString();
		this.compressPath = in.readString();
		this.httpUrl = in.readString();
		this.isUploading = in.readByte() != 0;
	}

	/**
	 * No source photo counts as ready, since there is nothing to upload; a chosen photo is ready
	 * only once both the compressed path and the uploaded URL are set.
	 */
	public boolean isReady() {
		if (TextUtils.isEmpty(sourcePath)) {
			return true;
		}else if (TextUtils.isEmpty(compressPath) || TextUtils.isEmpty(httpUrl)) {
			return false;
		}
		return true;
	}

	public boolean isUploading() {
		return isUploading;
	}

	public void setIsUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
		// Clearing the compressed path lets PreparePhotoUploadManager's path checks recognise
		// callbacks for the previous photo and ignore them.
		compressPath = "";
		httpUrl = "";
		isUploading = false;

	}

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	@Override
	public String toString() {
		return "PreparePhotoBean{" +
				"sourcePath='" + sourcePath + '\'' +
				", compressPath='" + compressPath + '\'' +
				", httpUrl='" + httpUrl + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.sourcePath);
		dest.writeString(this.compressPath);
		dest.writeString(this.httpUrl);
		// Stored as 1 or 0 and read back by the constructor as true for any non-zero byte.
		dest.writeByte(this.isUploading ? (byte) 1 : (byte) 0);
	}

	public static final Creator<PreparePhotoBean> CREATOR = new Creator<PreparePhotoBean>() {
		@Override
		public PreparePhotoBean createFromParcel(Parcel source) {
			return new PreparePhotoBean(source);
		}

		@Override
		public PreparePhotoBean[] newArray(int size) {
			return new PreparePhotoBean[size];
		}
	};
}
