/*
 * Groups the optional sync-pull messages of a live room, each one a typed field that may be null.
 * Five of them, h5_wan, room_notice, link_mic, proom and recommend_anchor, are parcelled with
 * writeParcelable; the fields declared after describeContents stay out of the parcel.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.ProomBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;

public class MsgBean implements Parcelable {

    public H5WanBean h5_wan;
    public LiveAnnouncement room_notice;
    public ProomBean proom;
    public PartyAnchorRecommendBean recommend_anchor;
    public PRoomLinkBean link_mic;

    public MsgBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is not the declaration order: link_mic comes third, before proom. The
        // constructor reads link_mic third too, so any change must keep both in step.
        dest.writeParcelable(this.h5_wan, flags);
        dest.writeParcelable(this.room_notice, flags);
        dest.writeParcelable(this.link_mic, flags);
        dest.writeParcelable(this.proom, flags);
        dest.writeParcelable(this.recommend_anchor, flags);
    }

    protected MsgBean(Parcel in) {
        this.h5_wan = in.readParcelable(H5WanBean.class.getClassLoader());
        // Each read passes the class loader of the field's declared type, which Parcel uses to
        // find that type's class and creator by the written name.
        this.room_notice = in.readParcelable(LiveAnnouncement.class.getClassLoader());
        this.link_mic = in.readParcelable(PRoomLinkBean.class.getClassLoader());
        this.proom = in.readParcelable(ProomBean.class.getClassLoader());
        this.recommend_anchor = in.readParcelable(PartyAnchorRecommendBean.class.getClassLoader());
    }

    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        public MsgBean parseParcel(Parcel source) {
            return new MsgBean(source);
        }

        public MsgBean[] newArrayOf(int size) {
            return new MsgBean[size];
        }

        @Override
        public MsgBean createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    @Override
    public String toString() {
        // Covers only h5_wan, room_notice, link_mic and proom, each through its own toString; a
        // null field prints as null.
        return "MsgBean{" +
                ", h5_wan=" + h5_wan +
                ", room_notice=" + room_notice +
                ", link_mic=" + link_mic +
                ", proom=" + proom +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The "link_pk" sync-pull message: the PK state of the room.
     */
    public LinkPkGetPkInfoBean link_pk;

    /**
     * The "activity_icon", "lottery_v2", "battle_report_update_rank" and "stream" sync-pull messages
     * (SyncPullSupport reads their presence and the lottery's status). Not parcelled.
     */
    public Object activity_icon;
    public com.bralefen.bean.chat.ChatLottery lottery_v2;
    public Object battle_report_update_rank;
    public Object stream;
    /** The "link" sync-pull message: the room's current links (LinkWatchWrapper). Not parcelled. */
    public com.bralefen.bean.link.LinkInfoBean link;
}
