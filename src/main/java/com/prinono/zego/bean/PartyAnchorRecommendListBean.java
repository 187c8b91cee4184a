/*
 * Holds one recommended anchor entry: avatar, a live flag stored as an int, a jump target,
 * nickname and uid. It can cross Android component boundaries as a Parcelable. writeToParcel and
 * the Parcel constructor must walk the fields in the same order. The framework rebuilds instances
 * from that stream through CREATOR.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.CommonJumpData;

public class PartyAnchorRecommendListBean  implements Parcelable {

    private String avatar;
    private int is_living;
    private CommonJumpData jump_data;
    private String nickname;
    private int uid;

    /**
     * Reads in exactly the order writeToParcel writes: avatar, is_living, jump_data, nickname,
     * uid. Reordering either side shifts every later field and corrupts the rebuilt object.
     */
    protected PartyAnchorRecommendListBean(Parcel in) {
        avatar = in.readString();
        is_living = in.readInt();
        // Passing CommonJumpData's class loader lets the nested Parcelable be resolved when the
        // parcel is read in another context.
        jump_data = in.readParcelable(CommonJumpData.class.getClassLoader());
        nickname = in.readString();
        uid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeInt(is_living);
        dest.writeParcelable(jump_data, flags);
        dest.writeString(nickname);
        dest.writeInt(uid);
    }

    /**
     * Every Parcelable needs this static CREATOR to unmarshal; newArray only allocates an empty
     * typed array of the requested size.
     */
    public static final Creator<PartyAnchorRecommendListBean> CREATOR = new Creator<PartyAnchorRecommendListBean>() {
        @Override
        public PartyAnchorRecommendListBean createFromParcel(Parcel in) {
            return new PartyAnchorRecommendListBean(in);
        }

        @Override
        public PartyAnchorRecommendListBean[] newArray(int size) {
            return new PartyAnchorRecommendListBean[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_living() {
        return is_living;
    }

    public void setIs_living(int is_living) {
        this.is_living = is_living;
    }

    public CommonJumpData getJump_data() {
        return jump_data;
    }

    public void setJump_data(CommonJumpData jump_data) {
        this.jump_data = jump_data;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
