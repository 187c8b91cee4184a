/*
 * Extends the task record with a progress block, a show flag and a version string. Its Parcel data
 * is chained after everything BaseTaskBean writes: BaseBean fields, then the six task fields, then
 * progress_info, is_show and version. ProgressInfo nests its own Award and Progress types, which
 * are separate from the same-named classes in ClubMemberTaskBean and have different fields.
 * Reading runs the constructors down the same chain, so the order on both sides has to stay
 * aligned.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubMissionProgressBean extends BaseTaskBean {
    public boolean is_show;
    public ProgressInfo progress_info;
    public String version;

    /**
     * Holds gift details, award, progress counts, a status and display text; this status is
     * separate from the task status the outer bean inherits.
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.task_type);
            dest.writeString(this.giftid);
            dest.writeString(this.giftname);
            dest.writeString(this.giftpic);
            // award and progress are nested Parcelables, each preceded by its class name and
            // allowed to be null; the int status and progress_text follow them, so reading must
            // resolve both objects before the trailing fields.
            dest.writeParcelable(this.award, flags);
            dest.writeParcelable(this.progress, flags);
            dest.writeInt(this.status);
            dest.writeString(this.progress_text);
        }

        public ProgressInfo() {
        }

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

        /**
         * A plain counter pair, num then goal, written and read in that order.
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

        public static class Award implements Parcelable {
            /**
             * score is kept as a String here, unlike the int counts elsewhere, and is written
             * before award_type.
             */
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
    }

    public ClubMissionProgressBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // progress_info is written before is_show even though is_show is declared first; the
        // Parcel constructor reads in this write order.
        dest.writeParcelable(this.progress_info, flags);
        // The flag travels as a byte, 1 for true and 0 for false; the reader maps any non-zero
        // byte back to true.
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.version);
    }

    protected ClubMissionProgressBean(Parcel in) {
        // super(in) must run first because BaseTaskBean consumes the BaseBean data and the six
        // task fields that were written ahead of progress_info.
        super(in);
        this.progress_info = in.readParcelable(ProgressInfo.class.getClassLoader());
        this.is_show = in.readByte() != 0;
        this.version = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubMissionProgressBean> CREATOR = new Creator<ClubMissionProgressBean>() {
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
