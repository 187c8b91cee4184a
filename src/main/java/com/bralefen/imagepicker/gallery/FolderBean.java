/*
 * Holds one image folder's id, a cover image path and a display name, and can be sent through
 * Intents or Bundles via Parcelable. writeToParcel and the Parcel constructor handle the three
 * strings in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.bralefen.imagepicker.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderBean implements Parcelable {
    private String folderId;
    private String image;
    private String name;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FolderBean{" +
                "folderId='" + folderId + '\'' +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order folderId, image, name must stay identical to the read order in
        // FolderBean(Parcel). writeString accepts null, so unset fields come back as null.
        dest.writeString(this.folderId);
        dest.writeString(this.image);
        dest.writeString(this.name);
    }

    public FolderBean() {
    }

    protected FolderBean(Parcel in) {
        this.folderId = in.readString();
        this.image = in.readString();
        this.name = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling. createFromParcel and
     * newArray only delegate to the two helper methods declared above them.
     */
    public static final Parcelable.Creator<FolderBean> CREATOR = new Parcelable.Creator<FolderBean>() {
        public FolderBean parseFolderBean(Parcel source) {
            return new FolderBean(source);
        }

        public FolderBean[] newFolderBeanArray(int size) {
            return new FolderBean[size];
        }

        @Override
        public FolderBean createFromParcel(Parcel source) {
            return parseFolderBean(source);
        }

        @Override
        public FolderBean[] newArray(int size) {
            return newFolderBeanArray(size);
        }
    };
}
