/*
 * A Parcelable record of one photo choice: group index, position, selected flag and path. The
 * fields are public as well as exposed through accessors. writeToParcel and the Parcel constructor
 * must use the same field order, and CREATOR relies on that constructor to rebuild instances.
 */
package com.bralefen.imagepicker.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectPhotoBean implements Parcelable {

    public int groupIndex;

    public int position;

    public boolean selected;

    public String path;

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "SelectPhotoBean{" + "groupIndex=" + groupIndex + ", position=" + position + ", selected=" + selected + ", path='" + path + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupIndex);
        dest.writeInt(this.position);
        // The boolean is stored as a byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
    }

    public SelectPhotoBean() {
    }

    /**
     * Reads in exactly the written order: int, int, byte, string. Reordering either side would
     * shift every later field.
     */
    protected SelectPhotoBean(Parcel in) {
        this.groupIndex = in.readInt();
        this.position = in.readInt();
        this.selected = in.readByte() != 0;
        this.path = in.readString();
    }

    public static final Parcelable.Creator<SelectPhotoBean> CREATOR = new Parcelable.Creator<SelectPhotoBean>() {
        @Override
        public SelectPhotoBean createFromParcel(Parcel source) {
            return new SelectPhotoBean(source);
        }

        @Override
        public SelectPhotoBean[] newArray(int size) {
            return new SelectPhotoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
