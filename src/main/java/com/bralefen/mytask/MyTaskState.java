/*
 * Red-dot state for a "my task" tab: setType turns a type constant into the tip text, whether the
 * red dot shows, and which tab (task or check-in) the state points at. The result can be passed
 * between components as a Parcelable. The constructors only store the type, so tips stays a single
 * space, the dot stays off and target stays null until setType is called.
 */
package com.bralefen.mytask;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.manager.PreferenceManager;

/**
 * 我的任务界面的tab红点状态信息
 */
public class MyTaskState implements Parcelable{
    //常量type
    public static final String TYPE_FIST_VIST_MY_TASK = "fist_vist_my_task";
    public static final String TYPE_REWARDS_CAN_RECEIVE = "rewards_can_receive";
    public static final String TYPE_UNSIGNINED = "unSignined";
    public static final String TYPE_UNOPENGIFT = "unopenGift";
    public static final String TYPE_SIGNINED = "Signined";
    public static final String TYPE_UNKNOWN = "unknown";

    /**
     * Default tip text, also used for every type without its own tip, such as TYPE_SIGNINED.
     */
    private static final String TIPS_UNKNOWN = " ";
    private static final String TIPS_FIST_VIST_MY_TASK = "做任务 领奖励";
    private static final String TIPS_REWARDS_CAN_RECEIVE = "有奖励可领取";
    private static final String TIPS_UNSIGNINED = "签到送好礼";
    private static final String TIPS_UNOPENGIFT = "未打开幸运礼盒";
    private static final String TIPS_SIGNINED = "已签到";

    public static final String TAB_TYPE_TASK = "任务";
    public static final String TAB_TYPE_CHECKIN = "签到";

    //tab类型
    private String type;
    //tab 提示信息
    private String tips = TIPS_UNKNOWN;//" "
    //tab 红点显示
    private boolean isShowRed = false;
    //type对应tab标志【"任务","签到"】
    private String target;

    public MyTaskState() {
        this(TYPE_UNKNOWN);
    }

    public MyTaskState(String type) {
        super();
        this.type = type;
    }

    /**
     * Reads fields in the order writeToParcel writes them (type, tips, dot flag as one byte,
     * target), so a change on one side needs the same change on the other.
     */
    protected MyTaskState(Parcel in) {
        this.type = in.readString();
        this.tips = in.readString();
        this.isShowRed = in.readByte() != 0;
        this.target = in.readString();
    }

    /**
     * type must not be null, since every branch calls type.equals.
     */
    public void setType(String type) {
        this.type = type;
        if(type.equals(TYPE_FIST_VIST_MY_TASK)){
            tips=TIPS_FIST_VIST_MY_TASK;
        }else if(type.equals(TYPE_REWARDS_CAN_RECEIVE)){
            tips = TIPS_REWARDS_CAN_RECEIVE;
        }else if(type.equals(TYPE_UNSIGNINED)){
            tips = TIPS_UNSIGNINED;
        }else if(type.equals(TYPE_UNOPENGIFT)){
            tips = TIPS_UNOPENGIFT;
        }else {
            tips = TIPS_UNKNOWN;
        }
        // The dot shows for a first visit or for claimable rewards; for the unsigned state it
        // shows only while PreferenceManager.shouldSkipCheckinCheck() returns false; every other
        // type hides it.
        if(type.equals(TYPE_FIST_VIST_MY_TASK)){
            isShowRed = true;
        }else if(type.equals(TYPE_REWARDS_CAN_RECEIVE)){
            isShowRed = true;
        }else if(type.equals(TYPE_UNSIGNINED) && !PreferenceManager.shouldSkipCheckinCheck()){
            isShowRed = true;
        }else if(type.equals(TYPE_UNSIGNINED) && PreferenceManager.shouldSkipCheckinCheck()){
            isShowRed = false;
        }else if(type.equals(TYPE_UNOPENGIFT)){
            isShowRed = false;
        }else if(type.equals(TYPE_SIGNINED)){
            isShowRed = false;
        }else{
            isShowRed = false;
        }

        //type对应tab标志【"任务","签到"】
        if(type.equals(TYPE_FIST_VIST_MY_TASK) || type.equals(TYPE_REWARDS_CAN_RECEIVE)){
            target = TAB_TYPE_TASK;
        }else if(type.equals(TYPE_UNSIGNINED)){
            target = TAB_TYPE_CHECKIN;
        }else if(type.equals(TYPE_UNOPENGIFT)){
            target = TAB_TYPE_CHECKIN;
        }else{
            target = TAB_TYPE_TASK;
        }
    }

    public String getType() {
        return type;
    }

    public String getTips() {
        return tips;
    }

    public boolean getIsShowRedDot() {
        return isShowRed;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "MyTaskState{" +
                "type='" + type + '\'' +
                ", tips='" + tips + '\'' +
                ", isShowRed='" + isShowRed + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    public static final Creator<MyTaskState> CREATOR = new Creator<MyTaskState>() {
        @Override
        public MyTaskState createFromParcel(Parcel in) {
            return new MyTaskState(in);
        }

        @Override
        public MyTaskState[] newArray(int size) {
            return new MyTaskState[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds only strings and one byte, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(tips);
        // The boolean is stored as byte 1 or 0 and read back as readByte() != 0.
        dest.writeByte((byte) (isShowRed ? 1 : 0));
        dest.writeString(target);
    }
}
