/*
 * Holds one list entry made of an int id, four strings and a nested MusicBean, and implements
 * Parcelable so it can travel in a Parcel. writeToParcel writes prid as an int, then prname,
 * nickname and cover, then music, then owner_avatar, and the Parcel constructor reads them back in
 * that order. Unlike SearchResultRoomInfoBean, it has no public no-argument constructor, so
 * instances come from CREATOR or from code in this package or a subclass.
 */
package com.bralefen.yuewan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.MusicBean;

public class TeenagerListBean implements Parcelable {
    private int prid;
    private String prname;
    private String nickname;
    private String cover;
    private MusicBean music;
    private String owner_avatar;

    public int getPrid() {
        return prid;
    }

    public String getPrname() {
        return prname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCover() {
        return cover;
    }

    public MusicBean getMusic() {
        return music;
    }

    public String getOwner_avatar() {
        return owner_avatar;
    }

    public void setPrid(int prid) {
        this.prid = prid;
    }

    public void setPrname(String prname) {
        this.prname = prname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setMusic(MusicBean music) {
        this.music = music;
    }

    public void setOwner_avatar(String owner_avatar) {
        this.owner_avatar = owner_avatar;
    }

    /**
     * Reads must match writeToParcel one for one: moving music, or reading prid with anything
     * other than readInt, would shift every later value.
     */
    protected TeenagerListBean(Parcel in) {
        this.prid = in.readInt();
        this.prname = in.readString();
        this.nickname = in.readString();
        this.cover = in.readString();
        this.music = in.readParcelable(MusicBean.class.getClassLoader());
        this.owner_avatar = in.readString();
    }

    public static final Creator<TeenagerListBean> CREATOR = new Creator<TeenagerListBean>() {
        @Override
        public TeenagerListBean createFromParcel(Parcel source) {
            return new TeenagerListBean(source);
        }

        @Override
        public TeenagerListBean[] newArray(int size) {
            return new TeenagerListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.prid);
        dest.writeString(this.prname);
        dest.writeString(this.nickname);
        dest.writeString(this.cover);
        // A null music is written as a null marker and read back as null.
        dest.writeParcelable(this.music, flags);
        dest.writeString(this.owner_avatar);
    }
}
