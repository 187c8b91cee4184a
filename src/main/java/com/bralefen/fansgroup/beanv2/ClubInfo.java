/*
 * Holds one fan club's profile, level score and level, and maps the level to one of four display
 * stages. getStage sorts a level into stage 1 to 4. getStageConfig and getStageIcon/getStageBg use
 * that stage minus one as an index into STAGE_CONFIG, whose entries hold the drawable and color
 * resource ids for each stage. The object is passed as a Parcelable, and the Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 * equals and hashCode depend on club_id alone.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.R;

public class ClubInfo implements Parcelable{
    /**
     * Upper bound used by isMaxLevel and by the last level branch of getStage.
     */
    public static final int MAX_LEVEL = 20;
    public String club_id;
    public String anchor_uid;
    public String colonel_uid;
    public String club_name;
    public String club_description;
    public long members;
    public long level_score;    //自己团造成的等级积分
    public String club_logo;
    public String club_flag;
    public int status;
    public String create_time;
    public String modify_time;
    public int level;
    public long target_level_score;
    /**
     * Nested Parcelable; it is written last and read last, through AuchorBean's class loader.
     */
    public AuchorBean anchor_info;

    public ClubInfo() {
    }

    /**
     * Reads in the same order as writeToParcel; any mismatch would shift every later field read.
     */
    protected ClubInfo(Parcel in) {
        club_id = in.readString();
        anchor_uid = in.readString();
        colonel_uid = in.readString();
        club_name = in.readString();
        club_description = in.readString();
        members = in.readLong();
        level_score = in.readLong();
        club_logo = in.readString();
        club_flag = in.readString();
        status = in.readInt();
        create_time = in.readString();
        modify_time = in.readString();
        level = in.readInt();
        target_level_score = in.readLong();
        anchor_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
        @Override
        public ClubInfo createFromParcel(Parcel in) {
            return new ClubInfo(in);
        }

        @Override
        public ClubInfo[] newArray(int size) {
            return new ClubInfo[size];
        }
    };

    /**
     * True at level 20 and above, so a level above MAX_LEVEL also counts as max.
     */
    public boolean isMaxLevel() {
        return level >= MAX_LEVEL;
    }

    public int getMyStage() {
        return getStage(level);
    }

    /**
     * Sorts levels into stages: 5 or less gives 1, 6 to 10 gives 2, 11 to 17 gives 3, and 18 and
     * above gives 4. For example, level 12 gives 3, and zero or negative levels give 1. The result
     * is always 1 to 4, so getStage(level)-1 is always a valid STAGE_CONFIG index.
     */
    public static final int getStage(int level) {
        if (level <= 5) {
            return 1;
        } else if (level <= 10) {
            return 2;
        } else if (level <= 17) {
            return 3;
        } else if (level <= 20) {
            return 4;
        }
        // Levels above 20 end up here and share stage 4 with levels 18 to 20.
        return 4;
    }

    /**
     * Index i holds the resources for stage i+1. Each entry's arguments follow the StageConfig
     * constructor order: icon, tempStageBg, stageBg, open-group drawable, price background, main
     * color. The array is public and not final, so replacing an entry changes every lookup except
     * DEFAULT_STAGE_CONFIG.
     */
    public static StageConfig[] STAGE_CONFIG = new StageConfig[] {
            new StageConfig(R.drawable.stage1icon,R.drawable.fans_bg1,R.drawable.stage1bg,R.drawable.charge_bg_1,R.drawable.tv_fans_group_price_bg_1_stage,R.color.fans_group_stage_1_main_color),
            new StageConfig(R.drawable.stage2icon,R.drawable.fans_bg2,R.drawable.stage2bg,R.drawable.charge_bg_2,R.drawable.tv_fans_group_price_bg_2_stage,R.color.fans_group_stage_2_main_color),
            new StageConfig(R.drawable.stage3icon,R.drawable.fans_bg3,R.drawable.stage3bg,R.drawable.charge_bg_3,R.drawable.tv_fans_group_price_bg_3_stage,R.color.fans_group_stage_3_main_color),
            new StageConfig(R.drawable.stage4icon,R.drawable.fans_bg4,R.drawable.stage4bg,R.drawable.charge_bg_4,R.drawable.tv_fans_group_price_bg_4_stage,R.color.fans_group_stage_4_main_color)
    };

    /**
     * Static lookup for any level: getStageConfig(7) gives stage 2, which gives STAGE_CONFIG[1].
     */
    public static final StageConfig getStageConfig(int level) {
        return STAGE_CONFIG[getStage(level)-1];
    }

    /**
     * Declared below STAGE_CONFIG because static initializers run top to bottom; above it, the
     * array would still be null. It keeps the stage 1 object that existed when the class was
     * initialized.
     */
    public static final StageConfig DEFAULT_STAGE_CONFIG = STAGE_CONFIG[0];

    public int getStageIcon(){
        return getStageConfig().stageIcon;
    }

    public int getStageBg(){
        return getStageConfig().stageBg;
    }

    /**
     * Same lookup as the static form, using this club's own level.
     */
    public StageConfig getStageConfig() {
        return STAGE_CONFIG[getMyStage()-1];
    }

    /**
     * Two snapshots of the same club with different levels or member counts compare equal, and
     * hashCode matches, so hash sets keep only one per club_id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClubInfo)) {
            return false;
        }
        ClubInfo objClub = (ClubInfo) obj;
        return club_id.equals(objClub.club_id);
    }

    @Override
    public int hashCode() {
        return club_id.hashCode();
    }

    /**
     * Per-stage set of resource ids; every field is an int resource id, not a drawable or color
     * value.
     */
    public static class StageConfig implements Parcelable{

        public int stageIcon,stageBg,tempStageBg,openFansGroupStageDrawableResId,tvFansGroupPriceBgStageDrawableResId;

        public int mainColorRes;

        /**
         * The parameter order puts tempStageBg before stageBg, which differs from the field
         * declaration order; callers must pass arguments by this signature.
         */
        public StageConfig(int stageIcon, int tempStageBg, int stageBg,  int openFansGroupStageDrawableResId, int tvFansGroupPriceBgStageDrawableResId,  int mainColorRes) {
            this.stageIcon = stageIcon;
            this.stageBg = stageBg;
            this.tempStageBg = tempStageBg;

            this.openFansGroupStageDrawableResId = openFansGroupStageDrawableResId;
            this.tvFansGroupPriceBgStageDrawableResId = tvFansGroupPriceBgStageDrawableResId;

            this.mainColorRes = mainColorRes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.stageIcon);
            dest.writeInt(this.tempStageBg);
            dest.writeInt(this.stageBg);
            dest.writeInt(this.openFansGroupStageDrawableResId);
            dest.writeInt(this.tvFansGroupPriceBgStageDrawableResId);
            dest.writeInt(this.mainColorRes);
        }

        protected StageConfig(Parcel in) {
            this.stageIcon = in.readInt();
            this.tempStageBg = in.readInt();
            this.stageBg = in.readInt();
            this.openFansGroupStageDrawableResId = in.readInt();
            this.tvFansGroupPriceBgStageDrawableResId = in.readInt();
            this.mainColorRes = in.readInt();
        }

        public static final Creator<StageConfig> CREATOR = new Creator<StageConfig>() {
            @Override
            public StageConfig createFromParcel(Parcel source) {
                return new StageConfig(source);
            }

            @Override
            public StageConfig[] newArray(int size) {
                return new StageConfig[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.colonel_uid);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        dest.writeLong(this.members);
        dest.writeLong(this.level_score);
        dest.writeString(this.club_logo);
        dest.writeString(this.club_flag);
        dest.writeInt(this.status);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeParcelable(this.anchor_info, flags);
    }

}
