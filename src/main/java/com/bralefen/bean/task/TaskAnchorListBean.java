/*
 * Bundles a list of anchor tasks with an AuchorMeBean user and a UserTaskStateBean, and passes
 * them through an Android Parcel. The base class's data is written and read first, then tasks,
 * user and open_author_task. CREATOR calls the Parcel constructor to rebuild the object.
 */
package com.bralefen.bean.task;

import android.os.Parcel;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.UserTaskStateBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Description:主播任务
 */

public class TaskAnchorListBean extends BaseBean {

    public List<TaskAnchorBean> tasks;
    public AuchorMeBean user;
    public UserTaskStateBean open_author_task;

    public TaskAnchorListBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.tasks);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.open_author_task, flags);
    }

    protected TaskAnchorListBean(Parcel in) {
        super(in);
        // The list is rebuilt element by element with TaskAnchorBean.CREATOR; a list written as
        // null comes back as null.
        this.tasks = in.createTypedArrayList(TaskAnchorBean.CREATOR);
        this.user = in.readParcelable(AuchorMeBean.class.getClassLoader());
        this.open_author_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskAnchorListBean> CREATOR = new Creator<TaskAnchorListBean>() {
        @Override
        public TaskAnchorListBean createFromParcel(Parcel source) {
            return new TaskAnchorListBean(source);
        }

        @Override
        public TaskAnchorListBean[] newArray(int size) {
            return new TaskAnchorListBean[size];
        }
    };
}
