/*
 * Bundles what ChipGiftDialog uses, the dialog content and the jump_to page, with a type code from
 * ChipGiftOpenType and an is_null flag. writeToParcel and the Parcel constructor move these four
 * values in the same order.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

public class ChipGiftOpenBean implements Parcelable {

    public interface ChipGiftOpenType {
        int TYPE_NONE = 0;
        int TYPE_DIALOG = 1;
        int TYPE_JUMP = 2;
    }

    /**
     * Stays TYPE_NONE (0) unless set. The other codes are TYPE_DIALOG (1) and TYPE_JUMP (2).
     */
    public int type = ChipGiftOpenType.TYPE_NONE;

    public String jump_to;

    public ChipGiftDialogBean dialog;

    public boolean is_null;

    public ChipGiftOpenBean() {
    }

    protected ChipGiftOpenBean(Parcel in) {
        this.type = in.readInt();
        this.jump_to = in.readString();
        this.dialog = in.readParcelable(ChipGiftDialogBean.class.getClassLoader());
        this.is_null = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.jump_to);
        dest.writeParcelable(this.dialog, flags);
        // is_null travels as one byte, 1 for true and 0 for false. On reading, any nonzero byte
        // becomes true.
        dest.writeByte(this.is_null ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChipGiftOpenBean> CREATOR = new Parcelable.Creator<ChipGiftOpenBean>() {
        @Override
        public ChipGiftOpenBean createFromParcel(Parcel source) {
            return new ChipGiftOpenBean(source);
        }

        @Override
        public ChipGiftOpenBean[] newArray(int size) {
            return new ChipGiftOpenBean[size];
        }
    };
}
