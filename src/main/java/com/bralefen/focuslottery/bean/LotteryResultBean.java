/*
 * Holds a lottery result, with its joined users, winning users and the average_beans count. It is
 * parcelled after the parent's own fields and restored in the same order.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LotteryResultBean extends BaseBean implements Parcelable {

    public String liveid;

    /*
     * 参与的用户
     */
    public List<LotteryUser> join;
    /*
     * 获奖用户
     */
    public List<LotteryUser> win;

    public long average_beans;

    public LotteryResultBean() {
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(this.liveid);
        dest.writeTypedList(join);
        dest.writeTypedList(win);
        dest.writeLong(this.average_beans);
    }

    protected LotteryResultBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.join = in.createTypedArrayList(LotteryUser.CREATOR);
        this.win = in.createTypedArrayList(LotteryUser.CREATOR);
        this.average_beans = in.readLong();
    }

    public static final Creator<LotteryResultBean> CREATOR =
        new Creator<LotteryResultBean>() {
            @Override public LotteryResultBean createFromParcel(Parcel source) {
                return new LotteryResultBean(source);
            }

            @Override public LotteryResultBean[] newArray(int size) {
                return new LotteryResultBean[size];
            }
        };

    /**
     * Returns true when either list is null or empty, so a result that has participants but no
     * winners also counts as no join.
     */
    public boolean noJoin(){
        return join == null || win == null || join.size()<=0 || win.size() <=0;
    }

    // 以下是不必序列化的变量
    public String name;
    /**
     * Like name above, this field and the two flags below are not parcelled, so a rebuilt copy has
     * name null, left_time 0, and finish and end false.
     */
    public long left_time;
    public boolean finish;
    public boolean end;

}
