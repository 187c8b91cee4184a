/*
 * Holds the metadata for one downloadable file (checksum, URL, name, declared size, version) and
 * tracks how many bytes have been downloaded. Gson fills the fields, and the bean is passed
 * between Android components as a Parcelable. getFileSize falls back to parsing the string size
 * when no numeric size is set. getPriority ranks files listed in FilesWishList.modelFileNames
 * above all others. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.bralefen.dynamicloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class FileInfoBean implements Parcelable{
    private String md5;
    private String url;
    private long filesize;
    /**
     * Volatile, so a progress value written on one thread is visible to threads that read it.
     */
    private volatile long downloadsize;
    private volatile String filename;
    @SerializedName("size")
    private String size;
    private String version;

    /**
     * The file name serves as the identifier, so two beans with the same filename share an id.
     */
    public String getId() {
        return filename;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        // A size of zero or less counts as unset, and the string size is parsed and cached. For
        // example, with filesize 0 and size "2048", this returns 2048 and later calls skip the
        // parse. A null or non-numeric size makes Long.valueOf throw NumberFormatException.
        if (filesize <= 0) {
            filesize = Long.valueOf(size);
        }
        return filesize;
    }

    public String getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public long getDownloadsize() {
        return downloadsize;
    }

    public void setDownloadsize(long downloadsize) {
        this.downloadsize = downloadsize;
    }

    public FileInfoBean() {
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }


    /**
     * Model files get 50 and everything else gets 10. For example, "cnn_model_yc.dat" gives 50 and
     * "toffee.apk" gives 10. TextUtils.equals handles null, so a null filename yields 10.
     */
    public int getPriority() {
        String[] modelFileNames = FilesWishList.modelFileNames;
        for( String name : modelFileNames){
            if( TextUtils.equals(name, filename )){
                return 50;
            }
        }
        return 10;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in FileInfoBean(Parcel), or fields are
        // restored into the wrong members.
        dest.writeString(this.md5);
        dest.writeString(this.url);
        dest.writeLong(this.filesize);
        dest.writeLong(this.downloadsize);
        dest.writeString(this.filename);
        dest.writeString(this.size);
        dest.writeString(this.version);
    }

    protected FileInfoBean(Parcel in) {
        this.md5 = in.readString();
        this.url = in.readString();
        this.filesize = in.readLong();
        this.downloadsize = in.readLong();
        this.filename = in.readString();
        this.size = in.readString();
        this.version = in.readString();
    }

    public static final Parcelable.Creator<FileInfoBean> CREATOR = new Parcelable.Creator<FileInfoBean>() {
        @Override
        public FileInfoBean createFromParcel(Parcel source) {
            return new FileInfoBean(source);
        }

        @Override
        public FileInfoBean[] newArray(int size) {
            return new FileInfoBean[size];
        }
    };

    @Override
    public String toString() {
        return "FileInfoBean{" +
                "md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                ", filesize=" + filesize +
                ", downloadsize=" + downloadsize +
                ", filename='" + filename + '\'' +
                ", sizeX='" + size + '\'' +
                '}';
    }
}
