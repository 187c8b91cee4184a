/*
 * Holds one task as shown on the task page: its identity and display text, completion and claim
 * status, a progress pair, a settings block and a list of award items, all of which can be written
 * to and rebuilt from an Android Parcel. The nested Progress, Settings, Level, LevelList and
 * AwardItem types each write their own fields. The outer writeToParcel nests them with
 * writeParcelable and writeTypedList, and the Parcel constructor reads the same tree back in the
 * same order. The static helpers take a bean that may be null and answer yes/no questions from
 * special and settings. When a part they need is missing, they fall back to false, or to true for
 * checkMission.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorMeBean;

import java.util.List;

public class NewMissionBean implements Parcelable {
    /**
     * Compared against "signin" by isSignMission and against "level" by checkMission. It is
     * declared first but written to the parcel last, so its place in the parcel follows
     * writeToParcel, not the declaration.
     */
    public String special;//如果是特殊任务，那么根据此字段确定执行特殊逻辑
    public int id;
    public String title;
    public String desc;
    public String icon;
    public int mission_status;//任务完成状态
    public int reward_status;//领取状态
    /**
     * May be null: writeParcelable stores a null marker and readParcelable gives null back, so
     * readers of a rebuilt bean must still check it.
     */
    public Progress progress; //任务进度
    public Settings settings; //任务配置项
    public List<AwardItem> award; //任务奖励列表
    public String award_desc;//奖励描述

    /**
     * num and goal are kept as strings, so whatever text arrives passes through unchanged; nothing
     * here does arithmetic on them.
     */
    public static class Progress implements Parcelable {
        public String num;//目前进度数量
        public String goal;//目标数量

        @Override
        public String toString() {
            return "Progress{" +
                    "num=" + num +
                    ", goal=" + goal +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the parcel format. The Parcel constructor reads num and then
            // goal, so any new field must be added at the same position on both sides.
            dest.writeString(this.num);
            dest.writeString(this.goal);
        }

        public Progress() {
        }

        protected Progress(Parcel in) {
            this.num = in.readString();
            this.goal = in.readString();
        }

        public static final Creator<Progress> CREATOR = new Creator<Progress>() {
            public Progress createFromParcel(Parcel source) {
                return new Progress(source);
            }

            public Progress[] newArray(int size) {
                return new Progress[size];
            }
        };
    }

    /**
     * Display and behavior options for a mission. refresh_after_reward feeds isRefreshData,
     * reward_after_others feeds isRewardOtherMission, background_image feeds isNewUserGiftMission,
     * and level feeds checkMission.
     */
    public static class Settings implements Parcelable {
        public String background_image;//任务背景background_image
        public String btn_text;//按钮文字
        public String btn_uri;//点击按钮跳转
        public boolean require_phone;//是否需要绑定手机
        public String completed_color;//已完成字体颜色
        public boolean refresh_after_reward;//领奖之后刷新数据
        public boolean reward_after_others;//需要在其他任务完成之后领取奖励
        public Level level;

        @Override
        public String toString() {
            return "Settings{" +
                    "btn_text='" + btn_text + '\'' +
                    ", btn_uri='" + btn_uri + '\'' +
                    ", require_phone=" + require_phone +
                    ",completed_color=" + completed_color +
                    '}';
        }

        public Settings() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.background_image);
            dest.writeString(this.btn_text);
            dest.writeString(this.btn_uri);
            // Each flag is stored as a single byte, 1 for true and 0 for false. The constructor
            // turns any non-zero byte back into true.
            dest.writeByte(this.require_phone ? (byte) 1 : (byte) 0);
            dest.writeString(this.completed_color);
            dest.writeByte(this.refresh_after_reward ? (byte) 1 : (byte) 0);
            dest.writeByte(this.reward_after_others ? (byte) 1 : (byte) 0);
            // Written together with its class name, so readParcelable can locate Level.CREATOR. A
            // null level is read back as null.
            dest.writeParcelable(this.level, flags);
        }

        protected Settings(Parcel in) {
            this.background_image = in.readString();
            this.btn_text = in.readString();
            this.btn_uri = in.readString();
            this.require_phone = in.readByte() != 0;
            this.completed_color = in.readString();
            this.refresh_after_reward = in.readByte() != 0;
            this.reward_after_others = in.readByte() != 0;
            // Level's class loader is passed so that the class name stored in the parcel can be
            // resolved to Level.
            this.level = in.readParcelable(Level.class.getClassLoader());
        }

        public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel source) {
                return new Settings(source);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }

    /**
     * One reward line of a mission: title, description, icon and an integer count. These items
     * travel in award as a typed list.
     */
    public static class AwardItem implements Parcelable {
        public String title;
        public String desc;
        public String icon;
        public int num;

        @Override
        public String toString() {
            return "AwardItem{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", num=" + num +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeString(this.icon);
            dest.writeInt(this.num);
        }

        public AwardItem() {
        }

        protected AwardItem(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
            this.icon = in.readString();
            this.num = in.readInt();
        }

        public static final Parcelable.Creator<AwardItem> CREATOR = new Parcelable.Creator<AwardItem>() {
            @Override
            public AwardItem createFromParcel(Parcel source) {
                return new AwardItem(source);
            }

            @Override
            public AwardItem[] newArray(int size) {
                return new AwardItem[size];
            }
        };
    }

    @Override
    public String toString() {
        return "NewMissionBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", mission_status=" + mission_status +
                ", reward_status=" + reward_status +
                ", progress=" + progress +
                ", settings=" + settings +
                ", award=" + award +
                ", award_desc='" + award_desc + '\'' +
                '}';
    }

    public NewMissionBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel contract. The Parcel constructor reads id, title, desc,
        // icon, both statuses, progress, settings, award, award_desc and special in exactly this
        // order. Reordering only one side would shift every field that follows.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.icon);
        dest.writeInt(this.mission_status);
        dest.writeInt(this.reward_status);
        dest.writeParcelable(this.progress, flags);
        dest.writeParcelable(this.settings, flags);
        // writeTypedList stores the size and then each item without a class name, so the reader
        // must supply AwardItem.CREATOR. A null list is stored as size -1.
        dest.writeTypedList(this.award);
        dest.writeString(this.award_desc);
        dest.writeString(this.special);
    }

    protected NewMissionBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.icon = in.readString();
        this.mission_status = in.readInt();
        this.reward_status = in.readInt();
        this.progress = in.readParcelable(Progress.class.getClassLoader());
        this.settings = in.readParcelable(Settings.class.getClassLoader());
        // Builds a fresh ArrayList through AwardItem.CREATOR, and returns null when the writer
        // stored a null list.
        this.award = in.createTypedArrayList(AwardItem.CREATOR);
        this.award_desc = in.readString();
        this.special = in.readString();
    }

    public static final Parcelable.Creator<NewMissionBean> CREATOR = new Parcelable.Creator<NewMissionBean>() {
        public NewMissionBean createFromParcel(Parcel source) {
            return new NewMissionBean(source);
        }

        public NewMissionBean[] newArray(int size) {
            return new NewMissionBean[size];
        }
    };

    /**
     * 是否是签到类型的任务
     *
     * @param data MissionBean
     * @return isSignTask
     */
    public static boolean isSignMission(NewMissionBean data) {
        // True only when special equals "signin" exactly; the comparison is case-sensitive. A null
        // bean, or a null or empty special, gives false. The isEmpty check also keeps equals from
        // being called on null.
        return data != null && !TextUtils.isEmpty(data.special) && data.special.equals("signin");
    }

    /**
     * 是否需要在其他任务完成之后领取奖励
     *
     * @param data MissionBean
     * @return isRewardAfterOthers
     */
    public static boolean isRewardOtherMission(NewMissionBean data) {
        // A null bean or null settings gives false. Otherwise the result is whatever
        // reward_after_others was set to.
        return data != null && data.settings != null && data.settings.reward_after_others;
    }

    /**
     * 是否是新人礼包类型的任务
     *
     * @param data MissionBean
     * @return isNewUserGiftTask
     */
    public static boolean isNewUserGiftMission(NewMissionBean data) {
        // A mission counts as a new-user gift purely because settings.background_image is
        // non-empty. special is not consulted, so any mission that has a background image
        // qualifies.
        return data != null && data.settings != null && !TextUtils.isEmpty(data.settings.background_image);
    }

    /**
     * 检测任务，会根据后台返回的特殊任务类型
     *
     * @param data MissionBean
     * @return 是否通过验证
     */
    public static boolean checkMission(NewMissionBean data) {
        // Only checks missions whose special is "level" and whose settings, level and level_list
        // are all non-null. Every other case, including a null bean, passes with true.
        if (data != null && !TextUtils.isEmpty(data.special) && data.special.equals("level") && data.settings != null &&
                data.settings.level != null && data.settings.level.level_list != null) {
            // Passes when next is at least current, compared as long values. For example, next=5
            // and current=3 gives true, next=3 and current=3 gives true, and next=2 and current=3
            // gives false.
            return data.settings.level.level_list.next >= data.settings.level.level_list.current;
        }
        return true;
    }

    /**
     * 领奖后是否刷新列表
     *
     * @param data MissionBean
     * @return isTaskListNeedRefresh
     */
    public static boolean isRefreshData(NewMissionBean data) {
        // A null bean or null settings gives false, so the list is refreshed only when the flag is
        // explicitly true.
        return data != null && data.settings != null && data.settings.refresh_after_reward;
    }

    /**
     * Pairs a LevelList, holding current and next as long values, with a user of type
     * AuchorMeBean. Both are nested parcelables and either may be null.
     */
    public static class Level implements Parcelable {
        public Level.LevelList level_list;
        public AuchorMeBean user;

        public static class LevelList implements Parcelable {
            public long current;
            public long next;

            public LevelList() {
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                // current is written before next, and the LevelList Parcel constructor reads them
                // in that same order.
                dest.writeLong(this.current);
                dest.writeLong(this.next);
            }

            protected LevelList(Parcel in) {
                this.current = in.readLong();
                this.next = in.readLong();
            }

            public static final Creator<LevelList> CREATOR = new Creator<LevelList>() {
                public Level.LevelList createFromParcel(Parcel source) {
                    return new Level.LevelList(source);
                }

                public Level.LevelList[] newArray(int size) {
                    return new Level.LevelList[size];
                }
            };
        }

        public Level() {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.level_list, flags);
            dest.writeParcelable(this.user, flags);
        }

        protected Level(Parcel in) {
            this.level_list = in.readParcelable(Level.LevelList.class.getClassLoader());
            // writeParcelable above requires AuchorMeBean to be Parcelable. It is rebuilt here
            // through AuchorMeBean's class loader, after level_list, matching the write order.
            this.user = in.readParcelable(AuchorMeBean.class.getClassLoader());
        }

        public static final Creator<Level> CREATOR = new Creator<Level>() {
            public Level createFromParcel(Parcel source) {
                return new Level(source);
            }

            public Level[] newArray(int size) {
                return new Level[size];
            }
        };
    }
}
