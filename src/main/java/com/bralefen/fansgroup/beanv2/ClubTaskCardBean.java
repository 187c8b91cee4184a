/*
 * Extends BaseTaskBean with a list of task ProgressInfo entries. The parcel holds the superclass
 * data first and then the list.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClubTaskCardBean extends BaseTaskBean {

    public List<ClubMissionProgressBean.ProgressInfo> task_list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList stores the count and then each element, or a null marker for a null list.
        // createTypedArrayList below rebuilds the list with ProgressInfo.CREATOR, or returns null.
        dest.writeTypedList(this.task_list);
    }

    public ClubTaskCardBean() {
    }

    protected ClubTaskCardBean(Parcel in) {
        super(in);
        this.task_list = in.createTypedArrayList(ClubMissionProgressBean.ProgressInfo.CREATOR);
    }

    public static final Parcelable.Creator<ClubTaskCardBean> CREATOR = new Parcelable.Creator<ClubTaskCardBean>() {
        @Override
        public ClubTaskCardBean createFromParcel(Parcel source) {
            return new ClubTaskCardBean(source);
        }

        @Override
        public ClubTaskCardBean[] newArray(int size) {
            return new ClubTaskCardBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
