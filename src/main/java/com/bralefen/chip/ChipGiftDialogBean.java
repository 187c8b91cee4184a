/*
 * Holds the texts and icon list that ChipGiftDialog shows, and moves them through an Android
 * Parcel. writeToParcel writes title, desc, ok_txt, cancel_txt and then the icon list, and the
 * Parcel constructor reads them back in that same order.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChipGiftDialogBean implements Parcelable {
    public String title;
    public String desc;
    public String ok_txt;
    public String cancel_txt;
    public List<ChipGiftIconBean> icons;

    public ChipGiftDialogBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.ok_txt);
        dest.writeString(this.cancel_txt);
        // writeTypedList stores the list size and then each ChipGiftIconBean's fields.
        // createTypedArrayList in the constructor rebuilds the list through
        // ChipGiftIconBean.CREATOR, and a null list comes back as null.
        dest.writeTypedList(this.icons);
    }

    protected ChipGiftDialogBean(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.ok_txt = in.readString();
        this.cancel_txt = in.readString();
        this.icons = in.createTypedArrayList(ChipGiftIconBean.CREATOR);
    }

    public static final Parcelable.Creator<ChipGiftDialogBean> CREATOR = new Parcelable.Creator<ChipGiftDialogBean>() {
        @Override
        public ChipGiftDialogBean createFromParcel(Parcel source) {
            return new ChipGiftDialogBean(source);
        }

        @Override
        public ChipGiftDialogBean[] newArray(int size) {
            return new ChipGiftDialogBean[size];
        }
    };
}
