/*
 * Holds one room entry of a search result as ten fields and implements Parcelable, so the entry
 * can be passed through an Android Parcel, for example inside an Intent or Bundle. writeToParcel
 * writes the nine strings and then the nested NewNobleBean. The Parcel constructor and
 * readFromParcel read the values back in exactly that order, and CREATOR uses the constructor to
 * rebuild instances. Parcel data carries no field names, so the three field sequences must stay in
 * the same order.
 */
package com.bralefen.yuewan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.NewNobleBean;

public class SearchResultRoomInfoBean implements Parcelable {
    private String prid;
    private String out_id;
    private String prname;
    private String liveid;
    private String cover;
    private String owner_avatar;
    private String settle_type;
    private String live_status;
    private String beautiful_number;
    private NewNobleBean new_noble;


    public NewNobleBean getNew_noble() {
        return new_noble;
    }

    public void setNew_noble(NewNobleBean new_noble) {
        this.new_noble = new_noble;
    }

    public String getBeautiful_number() {
        return beautiful_number;
    }

    public void setBeautiful_number(String beautiful_number) {
        this.beautiful_number = beautiful_number;
    }

    public String getOut_id() {
        return out_id;
    }

    public void setOut_id(String out_id) {
        this.out_id = out_id;
    }

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public String getPrname() {
        return prname;
    }

    public void setPrname(String prname) {
        this.prname = prname;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOwner_avatar() {
        return owner_avatar;
    }

    public void setOwner_avatar(String owner_avatar) {
        this.owner_avatar = owner_avatar;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public void setSettle_type(String settle_type) {
        this.settle_type = settle_type;
    }

    public String getLive_status() {
        return live_status;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    /**
     * Returns 0 because writeToParcel writes no file descriptors.
     */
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
        dest.writeString(this.owner_avatar);
        dest.writeString(this.settle_type);
        dest.writeString(this.live_status);
        dest.writeString(this.beautiful_number);
        // writeParcelable records the object's class name before its data, or writes a null marker
        // instead, so a null new_noble comes back as null.
        dest.writeParcelable(this.new_noble, flags);
    }

    /**
     * Refills an existing instance from the parcel's current read position, using the same order
     * as writeToParcel. The constructor below repeats this sequence, so any field change must be
     * made in all three places or every later value shifts.
     */
    public void readFromParcel(Parcel source) {
        this.prid = source.readString();
        this.out_id = source.readString();
        this.prname = source.readString();
        this.liveid = source.readString();
        this.cover = source.readString();
        this.owner_avatar = source.readString();
        this.settle_type = source.readString();
        this.live_status = source.readString();
        this.beautiful_number = source.readString();
        // Passing NewNobleBean's class loader lets the read find that class and its CREATOR.
        this.new_noble = source.readParcelable(NewNobleBean.class.getClassLoader());
    }

    /**
     * Needed for ordinary creation because the Parcel constructor is protected; all fields start
     * as null.
     */
    public SearchResultRoomInfoBean() {
    }

    protected SearchResultRoomInfoBean(Parcel in) {
        this.prid = in.readString();
        this.out_id = in.readString();
        this.prname = in.readString();
        this.liveid = in.readString();
        this.cover = in.readString();
        this.owner_avatar = in.readString();
        this.settle_type = in.readString();
        this.live_status = in.readString();
        this.beautiful_number = in.readString();
        this.new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<SearchResultRoomInfoBean> CREATOR = new Parcelable.Creator<SearchResultRoomInfoBean>() {
        @Override
        public SearchResultRoomInfoBean createFromParcel(Parcel source) {
            return new SearchResultRoomInfoBean(source);
        }

        @Override
        public SearchResultRoomInfoBean[] newArray(int size) {
            return new SearchResultRoomInfoBean[size];
        }
    };
}
