/*
 * Parcelable payload posted over EventBus to the activity: a list of live-push entries for the
 * bubble and an optional dialog description.
 */
package com.bralefen.snackbar;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.PushLiveBean;

import java.util.ArrayList;

public class SnackBarBean implements Parcelable {
    public ArrayList<PushLiveBean> snackbar;
    public FocusDialogBean focusDialogBean;

    public SnackBarBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the push list is written, so a copy rebuilt through CREATOR always has a null
        // focusDialogBean.
        dest.writeTypedList(snackbar);
    }

    protected SnackBarBean(Parcel in) {
        this.snackbar = in.createTypedArrayList(PushLiveBean.CREATOR);
    }

    public static final Creator<SnackBarBean> CREATOR = new Creator<SnackBarBean>() {
        @Override
        public SnackBarBean createFromParcel(Parcel source) {
            return new SnackBarBean(source);
        }

        @Override
        public SnackBarBean[] newArray(int size) {
            return new SnackBarBean[size];
        }
    };
}
