/*
 * Parcelable holder for a single finish flag, so it can be placed in an Intent or Bundle.
 */
package com.bralefen.main.activedialog;

import android.os.Parcel;
import android.os.Parcelable;

public class FinishDialogBean implements Parcelable {
    public boolean finish;

    public FinishDialogBean(boolean finish) {
        this.finish = finish;
    }

    protected FinishDialogBean(Parcel in) {
        // The flag is stored as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true, and this read must mirror the single write in writeToParcel.
        finish = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (finish ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<FinishDialogBean> CREATOR = new Creator<FinishDialogBean>() {
        public FinishDialogBean createFromParcel(Parcel in) {
            return new FinishDialogBean(in);
        }

        public FinishDialogBean[] newArray(int size) {
            return (new FinishDialogBean[size]);
        }

    };
}
