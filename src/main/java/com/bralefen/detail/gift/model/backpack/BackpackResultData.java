/*
 * Carries the result of using a backpack item: a use_result code, an optional toast, a
 * verification code, award text, update_type and an optional dialog. The Parcel layout starts with
 * use_result and ends with award_desc, which differs from the order the fields are declared in.
 * The constructor reads in exactly that layout order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultData implements Parcelable {

    public BackpackResultDialogBean dialog;

    public String success_toast;
    public int use_result;
    public String verify_code;
    public String award_desc;

    public String update_type;

    /**
     * Known values of use_result.
     */
    public interface UseResult {
        int success = 0;
        int failure = 1;
        int needVerify = 2;
    }


    /**
     * Known values of update_type. They are compared as strings, not as indexes.
     */
    public interface UpdateType {
        String userMe = "userme";
        String pocket = "pocket";
        String flyscreen = "flyscreen";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.use_result);
        dest.writeString(this.success_toast);
        dest.writeString(this.verify_code);
        dest.writeString(this.update_type);
        // The dialog is nested as its own Parcelable and may be null, so the reader needs
        // BackpackResultDialogBean's class loader.
        dest.writeParcelable(this.dialog, flags);
        dest.writeString(this.award_desc);
    }

    public BackpackResultData() {
    }

    protected BackpackResultData(Parcel in) {
        this.use_result = in.readInt();
        this.success_toast = in.readString();
        this.verify_code = in.readString();
        this.update_type = in.readString();
        this.dialog = in.readParcelable(BackpackResultDialogBean.class.getClassLoader());
        this.award_desc = in.readString();
    }

    public static final Parcelable.Creator<BackpackResultData> CREATOR = new Parcelable.Creator<BackpackResultData>() {
        @Override
        public BackpackResultData createFromParcel(Parcel source) {
            return new BackpackResultData(source);
        }

        @Override
        public BackpackResultData[] newArray(int size) {
            return new BackpackResultData[size];
        }
    };
}
