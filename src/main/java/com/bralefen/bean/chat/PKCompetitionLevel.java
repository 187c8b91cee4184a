/*
 * Holds one PK competition level: badge id and name, total and current counts, and a rank URL. It
 * moves them through a Parcel after BaseBean's own state. writeToParcel and the Parcel constructor
 * share one field order, and CREATOR rebuilds instances through that constructor.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PKCompetitionLevel extends BaseBean {

    public int badge_id;
    public String badge;
    public float total_count;
    public float have_count;
	public String rank_url;

    public PKCompetitionLevel() {
    }

    @Override
    public String toString() {
        // Only badge and the two counts appear; badge_id and rank_url are left out.
        return "PKCompetitionInformation{" +
                "badge='" + badge + '\'' +
                ", total_count=" + total_count +
                ", have_count=" + have_count +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order is badge_id, badge, total_count, have_count, rank_url. The constructor below
        // must read the same sequence, or values shift into the wrong fields.
        dest.writeInt(this.badge_id);
        dest.writeString(this.badge);
        dest.writeFloat(this.total_count);
        dest.writeFloat(this.have_count);
		dest.writeString(this.rank_url);
    }

    protected PKCompetitionLevel(Parcel in) {
        super(in);
        this.badge_id = in.readInt();
        this.badge = in.readString();
        this.total_count = in.readFloat();
        this.have_count = in.readFloat();
		this.rank_url = in.readString();
    }

    public static final Parcelable.Creator<PKCompetitionLevel> CREATOR = new Parcelable.Creator<PKCompetitionLevel>() {
        @Override
        public PKCompetitionLevel createFromParcel(Parcel source) {
            return new PKCompetitionLevel(source);
        }

        @Override
        public PKCompetitionLevel[] newArray(int size) {
            return new PKCompetitionLevel[size];
        }
    };
}
