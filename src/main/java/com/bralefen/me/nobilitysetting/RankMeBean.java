/*
 * Parcelable record of the current user's own standing, read by RankBean through its "my" field.
 * It holds position and score as strings, a watches count and the user. writeToParcel and the
 * protected constructor must keep the same field order: pos, score, watches, user.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankMeBean implements Parcelable {
    /**
     * Position and score are strings, not numbers, so no numeric parsing happens while parcelling.
     */
    public String pos;
    public String score;
    public int watches;
    public AuchorBean user;

    public RankMeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pos);
        dest.writeString(this.score);
        dest.writeInt(this.watches);
        dest.writeParcelable(this.user, flags);
    }

    protected RankMeBean(Parcel in) {
        this.pos = in.readString();
        this.score = in.readString();
        this.watches = in.readInt();
        // Reads the nested user with AuchorBean's class loader, matching the writeParcelable call.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    /**
     * The creator methods delegate to the helpers, which call the protected constructor or
     * allocate the array.
     */
    public static final Parcelable.Creator<RankMeBean> CREATOR = new Parcelable.Creator<RankMeBean>() {
        public RankMeBean createRankMeBean(Parcel source) {
            return new RankMeBean(source);
        }

        public RankMeBean[] newRankMeBeanArray(int size) {
            return new RankMeBean[size];
        }

        @Override
        public RankMeBean createFromParcel(Parcel source) {
            return createRankMeBean(source);
        }

        @Override
        public RankMeBean[] newArray(int size) {
            return newRankMeBeanArray(size);
        }
    };
}
