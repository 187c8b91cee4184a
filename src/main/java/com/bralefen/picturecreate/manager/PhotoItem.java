/*
 * Parcelable record of one photo or video in a bucket. It also carries the UI state used by
 * selection: adapter position, selection flag and selection order. Each of the two public
 * constructors fixes the media type. equals and hashCode identify an item by imageId, imagePath
 * and bucketID only, while compareTo orders items by selectedIndex. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.bralefen.picturecreate.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class PhotoItem implements Parcelable, Comparable<PhotoItem> {

    public static final int MEDIA_TYPE_PHOTO = 1; //图片
    public static final int MEDIA_TYPE_VIDEO = 2; //视频

    /**
     * Parcelable requires this to rebuild items, through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
    public String imagePath;
    public String thumbPath;
    public String copyPath = "";
    public String imageId;
    public String bucketID;
    public long duration;
    public long dateModified;
    /**
     * Stays -1 until the adapter records the bound position.
     */
    private int position = -1;
    /**
     * -1 means not selected; SelectedPhotoItemsManager stores a 1-based order here.
     */
    private int selectedIndex = -1;
    public int width = 0;
    public int height = 0;
    private boolean isSelected;
    /**
     * Set only by the constructors or from a Parcel; there is no setter.
     */
    private int MediaType;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * place without the other would shift every later value. isSelected travels as a byte.
     */
    protected PhotoItem(Parcel in) {
        this.MediaType = in.readInt();
        this.imageId = in.readString();
        this.imagePath = in.readString();
        this.bucketID = in.readString();
        this.duration = in.readLong();
        this.thumbPath = in.readString();
        this.dateModified = in.readLong();
        this.copyPath = in.readString();
        this.position = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.selectedIndex = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Photo items leave thumbPath null and duration 0.
     */
    public PhotoItem(String imageId, String imagePath,
                     String bucketID, long dateModified) {
        MediaType = MEDIA_TYPE_PHOTO;
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.bucketID = bucketID;
        this.dateModified = dateModified;
    }

    /**
     * Video constructor; bucketID comes before imagePath here, unlike the photo constructor.
     */
    public PhotoItem(String imageId, String bucketID,String imagePath,
                     String thumbPath, long duration, long dateModified) {
        MediaType = MEDIA_TYPE_VIDEO;
        this.imageId = imageId;
        this.bucketID = bucketID;
        this.imagePath = imagePath;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.dateModified = dateModified;
    }

    public int getMediaType() {
        return MediaType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Selection state, position and dates are ignored, so the same media built again still finds
     * its entry in the selection map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoItem photoItem = (PhotoItem) o;

        if (imageId != null ? !imageId.equals(photoItem.imageId) : photoItem.imageId != null)
            return false;
        if (imagePath != null ? !imagePath.equals(photoItem.imagePath) : photoItem.imagePath != null)
            return false;
        return bucketID != null ? bucketID.equals(photoItem.bucketID) : photoItem.bucketID == null;

    }

    /**
     * Combines the same three fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
        result = 31 * result + (bucketID != null ? bucketID.hashCode() : 0);
        return result;
    }


    /**
     * Subtracts the indices: 2 against 5 gives -3. An unselected item (-1) sorts before any
     * selected one.
     */
    @Override
    public int compareTo(@NonNull PhotoItem another) {
        return this.selectedIndex - another.selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.MediaType);
        dest.writeString(this.imageId);
        dest.writeString(this.imagePath);
        dest.writeString(this.bucketID);
        dest.writeLong(this.duration);
        dest.writeString(this.thumbPath);
        dest.writeLong(this.dateModified);
        dest.writeString(this.copyPath);
        dest.writeInt(this.position);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectedIndex);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PhotoItem{");
        stringBuilder.append("MediaType=").append(MediaType);
        stringBuilder.append(", imagePath='").append(imagePath).append('\'');
        stringBuilder.append(", thumbPath='").append(thumbPath).append('\'');
        stringBuilder.append(", copyPath='").append(copyPath).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

}
