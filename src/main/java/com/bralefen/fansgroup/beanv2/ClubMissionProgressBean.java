/*
 * Carries a fan club mission's progress. ProgressInfo describes one task with its gift, an Award
 * and a num/goal Progress, while the outer bean adds a show flag and a version on top of
 * BaseTaskBean's parceled state. Every nested object is written with writeParcelable and read back
 * through its own class's loader, in the same field order. The outer parcel starts with whatever
 * BaseTaskBean writes, so both writeToParcel and the Parcel constructor handle the superclass
 * first. ClubTaskCardBean reuses ProgressInfo as its list element type.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubMissionProgressBean extends BaseTaskBean {

    /**
     * May be null; writeParcelable stores a null marker, and readParcelable then returns null.
     */
    public ProgressInfo progress_info;
    public boolean is_show;
    public long version;

    /**
     * One task entry; award and progress are nested Parcelables and may be null after unparceling.
     */
    public static class ProgressInfo implements Parcelable {

        public int task_type;
        public String giftid;
        public String giftname;
        public String giftpic;
        public Award award;
        public Progress progress;
        public int status;
        public String progress_text;

        /**
         * Reward for a task: score is kept as a String, and award_type as an int code.
         */
        public static class Award implements Parcelable {
            public String score;
            public int award_type;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.score);
                dest.writeInt(this.award_type);
            }

            public Award() {
            }

            protected Award(Parcel in) {
                this.score = in.readString();
                this.award_type = in.readInt();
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
         * Raw counts only; no method here compares num with goal, so callers compute any ratio
         * themselves.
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

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor below: type, three gift strings,
         * award, progress, status, text.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.task_type);
            dest.writeString(this.giftid);
            dest.writeString(this.giftname);
            dest.writeString(this.giftpic);
            dest.writeParcelable(this.award, flags);
            dest.writeParcelable(this.progress, flags);
            dest.writeInt(this.status);
            dest.writeString(this.progress_text);
        }

        public ProgressInfo() {
        }

        /**
         * Mirrors writeToParcel's order; award and progress are read through their own class
         * loaders.
         */
        protected ProgressInfo(Parcel in) {
            this.task_type = in.readInt();
            this.giftid = in.readString();
            this.giftname = in.readString();
            this.giftpic = in.readString();
            this.award = in.readParcelable(Award.class.getClassLoader());
            this.progress = in.readParcelable(Progress.class.getClassLoader());
            this.status = in.readInt();
            this.progress_text = in.readString();
        }

        public static final Parcelable.Creator<ProgressInfo> CREATOR = new Parcelable.Creator<ProgressInfo>() {
            @Override
            public ProgressInfo createFromParcel(Parcel source) {
                return new ProgressInfo(source);
            }

            @Override
            public ProgressInfo[] newArray(int size) {
                return new ProgressInfo[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data must come first because the Parcel constructor calls super(in) before
        // reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.progress_info, flags);
        // The boolean is stored as one byte (1 or 0); the reader treats any nonzero byte as true.
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeLong(this.version);
    }

    public ClubMissionProgressBean() {
    }

    /**
     * Reads the superclass part first, then progress_info, is_show and version, matching
     * writeToParcel.
     */
    protected ClubMissionProgressBean(Parcel in) {
        super(in);
        this.progress_info = in.readParcelable(ProgressInfo.class.getClassLoader());
        this.is_show = in.readByte() != 0;
        this.version = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClubMissionProgressBean> CREATOR = new Parcelable.Creator<ClubMissionProgressBean>() {
        @Override
        public ClubMissionProgressBean createFromParcel(Parcel source) {
            return new ClubMissionProgressBean(source);
        }

        @Override
        public ClubMissionProgressBean[] newArray(int size) {
            return new ClubMissionProgressBean[size];
        }
    };
}
