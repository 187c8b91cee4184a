/*
 * Wraps the list of sunshine tasks together with the user's task state, both written after
 * BaseBean's own fields. The list is rebuilt through SunShineTaskBean.CREATOR, so each task also
 * restores its progress steps. The order of the two writes here must match the two reads in the
 * constructor.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.UserTaskStateBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class SunShineTasksBean extends BaseBean {

    public List<SunShineTaskBean> tasks;
    public UserTaskStateBean sun_task;

    public SunShineTasksBean() {
    }

    @Override
    public String toString() {
        return "SunShineTasksBean{" +
                "tasks=" + tasks +
                ", sun_task=" + sun_task +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.tasks);
        // A null sun_task is written as a null class name and read back as null. Otherwise its
        // class is resolved with UserTaskStateBean's class loader.
        dest.writeParcelable(this.sun_task, flags);
    }

    protected SunShineTasksBean(Parcel in) {
        super(in);
        this.tasks = in.createTypedArrayList(SunShineTaskBean.CREATOR);
        this.sun_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SunShineTasksBean> CREATOR = new Parcelable.Creator<SunShineTasksBean>() {
        @Override
        public SunShineTasksBean createFromParcel(Parcel source) {
            return new SunShineTasksBean(source);
        }

        @Override
        public SunShineTasksBean[] newArray(int size) {
            return new SunShineTasksBean[size];
        }
    };
}
