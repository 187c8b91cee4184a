/*
 * Models the party home response as two pages of rooms, collect_list and room_list, which share
 * the RoomListBean shape of more, offset and a list of ListBean. Each ListBean is both Parcelable
 * and a MultiItemEntity, and its is_banners value serves as its view type. writeToParcel,
 * readFromParcel and the Parcel constructor must move the same fields in the same order,
 * is_banners before position. Any added field has to go into all three at the same place, or every
 * later field is read shifted.
 */
package com.bralefen.yuewan.party.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.bralefen.main.home.bean.CardInfo;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 新派对广场首页模型实体
 */
public class PartyNewHome extends BaseBean {
    public RoomListBean collect_list;
    public RoomListBean room_list;

    /**
     * more and offset stay raw ints as delivered; list is null when Gson finds no such key.
     */
    public static class RoomListBean {
        public int more;
        public int offset;
        public List<ListBean> list;
    }

    /**
     * One room tile, or a banner tile when is_banners selects that view type; dataX carries the
     * banner cards.
     */
    public static class ListBean implements Parcelable, MultiItemEntity {
        public String prid;
        public String out_id;
        public String prname;
        public String liveid;
        public String cover;
        public String nickname;
        public String label_icon;
        public String new_label_icon;
        public List<String> room_tag;
        public String settle_type;
        public String edge;
        public String new_edge;
        public int fever;
        public int sort_fever;
        public int link_num;
        public int is_fixed;
        public int fixed_position;
        public int is_encryption;
        public String room_area;
        public int position;
        public int is_banners;
        /**
         * Gson fills this from the JSON key "data". It is parcelled through CardInfo.CREATOR, so
         * CardInfo must be Parcelable.
         */
        @SerializedName("data")
        public List<CardInfo> dataX;

        /**
         * The flag is returned unchanged, so its value is the view type the multi-item adapter
         * dispatches on.
         */
        @Override
        public int getItemType() {
            return is_banners;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.prid);
            dest.writeString(this.out_id);
            dest.writeString(this.prname);
            dest.writeString(this.liveid);
            dest.writeString(this.cover);
            dest.writeString(this.nickname);
            dest.writeString(this.label_icon);
            dest.writeString(this.new_label_icon);
            dest.writeStringList(this.room_tag);
            dest.writeString(this.settle_type);
            dest.writeString(this.edge);
            dest.writeString(this.new_edge);
            dest.writeInt(this.fever);
            dest.writeInt(this.sort_fever);
            dest.writeInt(this.link_num);
            dest.writeInt(this.is_fixed);
            dest.writeInt(this.fixed_position);
            dest.writeInt(this.is_encryption);
            dest.writeString(this.room_area);
            dest.writeInt(this.is_banners);
            dest.writeInt(this.position);
            // Android writes a null list as a -1 length, and createTypedArrayList and
            // createStringArrayList turn that back into null, so null lists stay null after a
            // round trip.
            dest.writeTypedList(this.dataX);
        }

        /**
         * Refills an existing instance in place, reading in exactly the constructor's order; both
         * must keep matching writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.prid = source.readString();
            this.out_id = source.readString();
            this.prname = source.readString();
            this.liveid = source.readString();
            this.cover = source.readString();
            this.nickname = source.readString();
            this.label_icon = source.readString();
            this.new_label_icon = source.readString();
            this.room_tag = source.createStringArrayList();
            this.settle_type = source.readString();
            this.edge = source.readString();
            this.new_edge = source.readString();
            this.fever = source.readInt();
            this.sort_fever = source.readInt();
            this.link_num = source.readInt();
            this.is_fixed = source.readInt();
            this.fixed_position = source.readInt();
            this.is_encryption = source.readInt();
            this.room_area = source.readString();
            this.is_banners = source.readInt();
            this.position = source.readInt();
            this.dataX = source.createTypedArrayList(CardInfo.CREATOR);
        }

        /**
         * No-arg constructor used when building items in code or by Gson.
         */
        public ListBean() {
        }

        /**
         * Protected, so outside this package and subclasses only CREATOR builds instances from a
         * Parcel.
         */
        protected ListBean(Parcel in) {
            this.prid = in.readString();
            this.out_id = in.readString();
            this.prname = in.readString();
            this.liveid = in.readString();
            this.cover = in.readString();
            this.nickname = in.readString();
            this.label_icon = in.readString();
            this.new_label_icon = in.readString();
            this.room_tag = in.createStringArrayList();
            this.settle_type = in.readString();
            this.edge = in.readString();
            this.new_edge = in.readString();
            this.fever = in.readInt();
            this.sort_fever = in.readInt();
            this.link_num = in.readInt();
            this.is_fixed = in.readInt();
            this.fixed_position = in.readInt();
            this.is_encryption = in.readInt();
            this.room_area = in.readString();
            this.is_banners = in.readInt();
            this.position = in.readInt();
            this.dataX = in.createTypedArrayList(CardInfo.CREATOR);
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
