/*
 * Models a club member's task list together with the club fund, as parsed objects that can also
 * move across Android Parcels. The outer bean writes the BaseBean fields, then the ClubTask list,
 * then the ClubFundBean. Each ClubTask in turn writes its scalar fields, then its Progress and
 * Setting objects, then its typed list of Award entries. Reading repeats the same order, so any
 * added field must sit at the same position on both sides. The authorID and groupID fields carry a
 * Gson Expose marker and are left out of every Parcel.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ClubMemberTaskBean extends BaseBean {
    /**
     * The MISSION_* constants mirror the 0/1 codes of mission_status and the REWARD_* constants
     * those of reward_status; both pairs share the values 1 and 0.
     */
    public static final int MISSION_COMPLETE = 1;
    public static final int MISSION_NOT_COMPLETE = 0;
    public static final int REWARD_GETTED = 1;
    public static final int REWARD_NOT_GET = 0;
    /**
     * With Gson set to honour Expose, deserialize = false lets this field be serialized but not
     * filled from JSON; it is also not parceled, so it is null after unparceling.
     */
    @Expose(deserialize = false)
    public String authorID;
    @Expose(deserialize = false)
    public String groupID;
    public ClubFundBean club_fund;
    public List<ClubTask> task;

    public static class ClubTask implements Parcelable {
        @Expose(deserialize = false)
        public String authorID;
        @Expose(deserialize = false)
        public String groupID;
        public String id;
        public int pos;
        public String scene;
        public String scene_id;
        public String title;
        public String desc;
        public String icon;
        public int mission_status;//0 未达成，1 已达成
        public int reward_status;//0 未领取，1 已领取
        public Progress progress;
        public Setting settings;
        public List<Award> award;

        /**
         * Two int counters, num then goal, kept separate from the Progress type in
         * ClubMissionProgressBean even though both hold the same pair.
         */
        public static class Progress implements Parcelable {
            public int num;
            public int goal;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.num);
                dest.writeInt(this.goal);
            }

            public Progress() {
            }

            protected Progress(Parcel in) {
                this.num = in.readInt();
                this.goal = in.readInt();
            }

            public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
                @Override
                public Progress createFromParcel(Parcel source) {
                    return new Progress(source);
                }

                @Override
                public Progress[] newArray(int size) {
                    return new Progress[size];
                }
            };
        }

        /**
         * Title and count, parceled title first; a list of these travels through writeTypedList,
         * which writes no class name per element, so it must be read back with Award.CREATOR.
         */
        public static class Award implements Parcelable {
            public String title;
            public int num;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.title);
                dest.writeInt(this.num);
            }

            public Award() {
            }

            protected Award(Parcel in) {
                this.title = in.readString();
                this.num = in.readInt();
            }

            public static final Parcelable.Creator<Award> CREATOR = new Parcelable.Creator<Award>() {
                @Override
                public Award createFromParcel(Parcel source) {
                    return new Award(source);
                }

                @Override
                public Award[] newArray(int size) {
                    return new Award[size];
                }
            };
        }

        /**
         * Wraps a single btn_uri string; a null value survives the Parcel round trip because
         * writeString and readString both accept null.
         */
        public static class Setting implements Parcelable {
            public String btn_uri;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.btn_uri);
            }

            public Setting() {
            }

            protected Setting(Parcel in) {
                this.btn_uri = in.readString();
            }

            public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
                @Override
                public Setting createFromParcel(Parcel source) {
                    return new Setting(source);
                }

                @Override
                public Setting[] newArray(int size) {
                    return new Setting[size];
                }
            };
        }

        public ClubTask() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeInt(this.pos);
            dest.writeString(this.scene);
            dest.writeString(this.scene_id);
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeString(this.icon);
            dest.writeInt(this.mission_status);
            dest.writeInt(this.reward_status);
            // progress and settings go through writeParcelable, which tolerates null; award uses
            // writeTypedList, which writes a -1 length for a null list, and createTypedArrayList
            // then returns null.
            dest.writeParcelable(this.progress, flags);
            dest.writeParcelable(this.settings, flags);
            dest.writeTypedList(this.award);
        }

        protected ClubTask(Parcel in) {
            this.id = in.readString();
            this.pos = in.readInt();
            this.scene = in.readString();
            this.scene_id = in.readString();
            this.title = in.readString();
            this.desc = in.readString();
            this.icon = in.readString();
            this.mission_status = in.readInt();
            this.reward_status = in.readInt();
            this.progress = in.readParcelable(Progress.class.getClassLoader());
            this.settings = in.readParcelable(Setting.class.getClassLoader());
            this.award = in.createTypedArrayList(Award.CREATOR);
        }

        public static final Parcelable.Creator<ClubTask> CREATOR = new Parcelable.Creator<ClubTask>() {
            @Override
            public ClubTask createFromParcel(Parcel source) {
                return new ClubTask(source);
            }

            @Override
            public ClubTask[] newArray(int size) {
                return new ClubTask[size];
            }
        };
    }

    public ClubMemberTaskBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each ClubTask with its class name through writeValue, which is why the
        // constructor passes ClubTask's class loader to readList.
        dest.writeList(this.task);
        dest.writeParcelable(this.club_fund, flags);
    }

    protected ClubMemberTaskBean(Parcel in) {
        super(in);
        // A fresh ArrayList is needed because readList appends into the list it is given; a null
        // task list written as length -1 comes back as this empty list rather than null.
        this.task = new ArrayList<ClubTask>();
        in.readList(this.task, ClubTask.class.getClassLoader());
        // club_fund is read after the task list to match the write order, with the ClubFundBean
        // class loader so its stored class name resolves.
        this.club_fund = in.readParcelable(ClubFundBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubMemberTaskBean> CREATOR = new Creator<ClubMemberTaskBean>() {
        @Override
        public ClubMemberTaskBean createFromParcel(Parcel source) {
            return new ClubMemberTaskBean(source);
        }

        @Override
        public ClubMemberTaskBean[] newArray(int size) {
            return new ClubMemberTaskBean[size];
        }
    };
}
