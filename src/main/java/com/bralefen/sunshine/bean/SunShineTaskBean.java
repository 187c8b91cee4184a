/*
 * Models one sunshine task and turns its raw fields into values the UI can use. getTaskType and
 * getTitle both switch on the name key, and getTitle appends a finish/limit counter in
 * parentheses. getState reads the two 0/1 flags, and received takes priority over finished. The
 * task is Parcelable on top of BaseBean: its own fields are written after the base class, and its
 * progress list is nested as typed parcelables.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 阳光任务大类
 */

public class SunShineTaskBean extends BaseBean implements Parcelable {
    public String name; //任务名字
    private String title; //任务标题
    private String desc;//任务说明
    public String taskid;//任务id
    public String category;
    /**
     * Kept as a string and pasted as-is after the slash in getTitle's counter, so no number
     * formatting is applied.
     */
    public String limit;
    public String finish;//完成次数
    public long sun_balance;
    public int is_receive; //1:已领 Number
    public int is_finish; // 1 已完成 Number
    /**
     * The JSON key new is a Java keyword, so SerializedName maps it to mNew for Gson.
     */
    @SerializedName("new")
    public String mNew;
    public List<SunShineTaskProgressBean> progress; //当前进度

    @Override
    public String toString() {
        return "SunShineTaskBean{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", taskid='" + taskid + '\'' +
                ", category='" + category + '\'' +
                ", limit='" + limit + '\'' +
                ", finish='" + finish + '\'' +
                ", sun_balance=" + sun_balance +
                ", is_receive=" + is_receive +
                ", is_finish=" + is_finish +
                ", mNew='" + mNew + '\'' +
                ", progress=" + progress +
                '}';
    }

    /**
     * Codes returned by getTaskType. UNKNOWN is the fallback for any name that matches none of the
     * known keys.
     */
    public interface TaskType {
        int UNKNOWN = -1; //未知
        int SHARE = 1; //分享
        int VIDEO = 2; //发布视频
        int FOLLOW = 3; //关注
        int LIVE = 4; //直播
        int RECHARGE = 5; //首冲
        int BIND = 6; //绑定手机
    }

    /**
     * Codes returned by getState. They are ordered so that a task that is both received and
     * finished reports RECEIVED.
     */
    public interface TaskState {
        int UNDO = 1; //未完成
        int FINISHED = 2; //已完成
        int RECEIVED = 3; //已领取
    }

    /**
     * Maps the name key to a TaskType code by exact string match. TextUtils.equals accepts null,
     * so a null name falls through to -1, the same value as UNKNOWN. For example, sun_video gives
     * 2, while sun_watch, which getTitle does handle, gives -1 here.
     */
    public int getTaskType() {
        int result = -1;
        if (TextUtils.equals(this.name, "sun_share")) {
            //分享
            result = TaskType.SHARE;
        } else if (TextUtils.equals(this.name, "sun_video")) {
            //发布
            result = TaskType.VIDEO;
        } else if (TextUtils.equals(this.name, "sun_follow")) {
            //关注
            result = TaskType.FOLLOW;
        } else if (TextUtils.equals(this.name, "sun_live")) {
            //直播
            result = TaskType.LIVE;
        } else if (TextUtils.equals(this.name, "sun_bind")) {
            //绑定手机
            result = TaskType.BIND;
        } else if (TextUtils.equals(this.name, "sun_recharge")) {
            //首充
            result = TaskType.RECHARGE;
        }
        return result;
    }

    /**
     * Builds the display title. sun_watch shows the raw title, and the six counted tasks add a
     * finish/limit counter. Any other name, including null, shows the localized unknown string.
     * For example, title Share with finish 1 and limit 3 gives Share(1/3).
     */
    public String getTitle() {
        String result = "";
        if (TextUtils.equals(this.name, "sun_watch")) {
            result = title;
        } else if (TextUtils.equals(this.name, "sun_share")) {
            //分享
            result = title + "(" + finish + "/" + limit + ")";
        } else if (TextUtils.equals(this.name, "sun_video")) {
            //发布
            result = title + "(" + finish + "/" + limit + ")";
        } else if (TextUtils.equals(this.name, "sun_follow")) {
            //关注
            result = title + "(" + finish + "/" + limit + ")";
        } else if (TextUtils.equals(this.name, "sun_live")) {
            //直播
            result = title + "(" + finish + "/" + limit + ")";
        } else if (TextUtils.equals(this.name, "sun_bind")) {
            //绑定手机
            result = title + "(" + finish + "/" + limit + ")";
        } else if (TextUtils.equals(this.name, "sun_recharge")) {
            //首充
            result = title + "(" + finish + "/" + limit + ")";
        } else {
            // For an unmatched name, the title and desc fields are not used at all, only this
            // resource string.
            result = StringUtils.getString(R.string.unknown);
        }
        return result;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Derives a TaskState from the two flags, testing is_receive first. For example, is_receive 1
     * with is_finish 1 gives RECEIVED (3), and is_receive 0 with is_finish 1 gives FINISHED (2).
     * Any other values give UNDO (1), so the initial 0 is always replaced.
     */
    public int getState() {
        int result = 0;
        if (is_receive == 1) {
            //已领取
            result = TaskState.RECEIVED;
        } else if (is_finish == 1) {
            result = TaskState.FINISHED;
        } else {
            result = TaskState.UNDO;
        }
        return result;
    }

    public SunShineTaskBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean writes its part first, and the Parcel constructor calls super(in) first, so
        // both sides stay aligned. Every field below must be read back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.taskid);
        dest.writeString(this.category);
        dest.writeString(this.limit);
        dest.writeString(this.finish);
        dest.writeLong(this.sun_balance);
        dest.writeInt(this.is_receive);
        dest.writeInt(this.is_finish);
        dest.writeString(this.mNew);
        // A null progress list is written as a length of -1. It comes back as null rather than as
        // an empty list.
        dest.writeTypedList(this.progress);
    }

    protected SunShineTaskBean(Parcel in) {
        super(in);
        this.name = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.taskid = in.readString();
        this.category = in.readString();
        this.limit = in.readString();
        this.finish = in.readString();
        this.sun_balance = in.readLong();
        this.is_receive = in.readInt();
        this.is_finish = in.readInt();
        this.mNew = in.readString();
        this.progress = in.createTypedArrayList(SunShineTaskProgressBean.CREATOR);
    }

    public static final Creator<SunShineTaskBean> CREATOR = new Creator<SunShineTaskBean>() {
        @Override
        public SunShineTaskBean createFromParcel(Parcel source) {
            return new SunShineTaskBean(source);
        }

        @Override
        public SunShineTaskBean[] newArray(int size) {
            return new SunShineTaskBean[size];
        }
    };
}
