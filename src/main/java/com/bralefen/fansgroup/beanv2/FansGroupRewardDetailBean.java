/*
 * Holds a page of fan club reward records, plus paging data (total, length, offset, more) and
 * total_amount. RewardDetail is Serializable rather than Parcelable, so the list is parceled with
 * writeList and readList, which serialize each element. The parcel starts with BaseBean's data,
 * then the list, then the int and boolean fields, in a fixed order that the Parcel constructor
 * repeats.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FansGroupRewardDetailBean extends BaseBean {
    /**
     * One reward record; every field is a String except the rewardType int code, so scores and
     * times arrive as text.
     */
    public static class RewardDetail implements Serializable {
        public String rewardId;
        public String uid;
        public String rewardScore;
        public String rewardNote;
        public String nickname;
        public String avatar;
        public int rewardType;
        public String rewardText;
        public String rewardTime;
        public String giftName;
        public String giftPic;
    }

    public List<RewardDetail> list;
    public int total;
    public int length;
    public int offset;
    public boolean more;
    public int total_amount;
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each element is written through Java serialization, because RewardDetail is
        // Serializable, not Parcelable.
        dest.writeList(this.list);
        dest.writeInt(this.total);
        dest.writeInt(this.length);
        dest.writeInt(this.offset);
        // The boolean is stored as one byte; any nonzero byte reads back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total_amount);
    }

    public FansGroupRewardDetailBean() {
    }

    protected FansGroupRewardDetailBean(Parcel in) {
        super(in);
        // readList fills an existing list instead of returning one, so an empty ArrayList is
        // created first.
        this.list = new ArrayList<RewardDetail>();
        in.readList(this.list, RewardDetail.class.getClassLoader());
        this.total = in.readInt();
        this.length = in.readInt();
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.total_amount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FansGroupRewardDetailBean> CREATOR = new Parcelable.Creator<FansGroupRewardDetailBean>() {
        @Override
        public FansGroupRewardDetailBean createFromParcel(Parcel source) {
            return new FansGroupRewardDetailBean(source);
        }

        @Override
        public FansGroupRewardDetailBean[] newArray(int size) {
            return new FansGroupRewardDetailBean[size];
        }
    };
}
