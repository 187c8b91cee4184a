/*
 * Holds the PK competition information fetched by PkCompetitionUtils.requestPkInformation and lets
 * it move between Android components as a Parcelable. The outer bean writes its BaseBean fields
 * first and then its own fields in a fixed order. The Parcel constructor reads them back in
 * exactly that order. The nested IconWrapper and RuleInfo types do the same with their two
 * strings, so reordering one write without the matching read shifts every later value.
 */
package com.bralefen.pk.competition.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PKCompetitionInformation extends BaseBean {

    public IconWrapper icon_one;
    public IconWrapper icon_two;
    public int con_win_times;
    public String h5_url;
    public RuleInfo rule_info;
    public RuleInfo rule_info_new;

    /**
     * Icon and description pair; writeToParcel and the Parcel constructor both use the order icon,
     * then desc.
     */
    public static class IconWrapper implements Parcelable {
        public String icon;
        public String desc;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.icon);
            dest.writeString(this.desc);
        }

        public IconWrapper() {
        }

        protected IconWrapper(Parcel in) {
            this.icon = in.readString();
            this.desc = in.readString();
        }

        public static final Parcelable.Creator<IconWrapper> CREATOR = new Parcelable.Creator<IconWrapper>() {
            @Override
            public IconWrapper createFromParcel(Parcel source) {
                return new IconWrapper(source);
            }

            @Override
            public IconWrapper[] newArray(int size) {
                return new IconWrapper[size];
            }
        };
    }

    /**
     * Link and description pair, parceled as url then desc; rule_info and rule_info_new both use
     * this type.
     */
    public static class RuleInfo implements Parcelable {
        public String url;
        public String desc;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.desc);
        }

        public RuleInfo() {
        }

        protected RuleInfo(Parcel in) {
            this.url = in.readString();
            this.desc = in.readString();
        }

        public static final Parcelable.Creator<RuleInfo> CREATOR = new Parcelable.Creator<RuleInfo>() {
            @Override
            public RuleInfo createFromParcel(Parcel source) {
                return new RuleInfo(source);
            }

            @Override
            public RuleInfo[] newArray(int size) {
                return new RuleInfo[size];
            }
        };
    }


    /**
     * writeParcelable writes a null marker for a null nested object, and it comes back as null
     * when read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.icon_one, flags);
        dest.writeParcelable(this.icon_two, flags);
        dest.writeInt(this.con_win_times);
        dest.writeString(this.h5_url);
        dest.writeParcelable(this.rule_info, flags);
        dest.writeParcelable(this.rule_info_new, flags);
    }

    public PKCompetitionInformation() {
    }

    /**
     * super(in) must run first because the BaseBean fields sit at the front of the parcel; each
     * nested object is read with its own class loader so that its CREATOR can be found.
     */
    protected PKCompetitionInformation(Parcel in) {
        super(in);
        this.icon_one = in.readParcelable(IconWrapper.class.getClassLoader());
        this.icon_two = in.readParcelable(IconWrapper.class.getClassLoader());
        this.con_win_times = in.readInt();
        this.h5_url = in.readString();
        this.rule_info = in.readParcelable(RuleInfo.class.getClassLoader());
        this.rule_info_new = in.readParcelable(RuleInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild the object from a parcel and to allocate typed
     * arrays.
     */
    public static final Creator<PKCompetitionInformation> CREATOR = new Creator<PKCompetitionInformation>() {
        @Override
        public PKCompetitionInformation createFromParcel(Parcel source) {
            return new PKCompetitionInformation(source);
        }

        @Override
        public PKCompetitionInformation[] newArray(int size) {
            return new PKCompetitionInformation[size];
        }
    };
}
