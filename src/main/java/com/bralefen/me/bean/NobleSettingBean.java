/*
 * Holds a list of setting rows plus a top-level jump_url and text, carried through a Parcel after
 * BaseBean's own data. Each row is a ListBean that parcels its own five fields. The Parcel
 * constructor and readFromParcel both read list, jump_url and text in the order writeToParcel
 * writes them.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class NobleSettingBean extends BaseBean {

    /**
     * list : [{"title":"成为贵族后，资料背景将展示炫酷渐变色","desc":"贵族可更换弹幕","type":0,"status":1,"jump_url":"promotegift=11_13"},{"title":"徽章设置","desc":"隐藏后你的徽章将不能被其他用户查看","type":3,"status":1,"jump_url":""},{"title":"推荐榜","desc":"显示在推荐榜前三","type":4,"status":1,"jump_url":"promotegift=11_14"},{"title":"炫色","desc":"高级贵族拥有专属炫色等级标识","type":5,"status":0,"jump_url":"promotegift=12_15"}]
     * jump_url : promotegift=11_12
     * text : 成为贵族
     */

    public String jump_url;
    public String text;
    public List<ListBean> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        // writeList stores each row with its class name, which is why reading needs ListBean's
        // class loader. A null list is written as a count of -1 and reads back as an empty list.
        dest.writeList(this.list);
        dest.writeString(this.jump_url);
        dest.writeString(this.text);
    }

    public void readFromParcel(Parcel in) {
        // Unlike the constructor, this reads no BaseBean data first, so it expects the parcel to
        // be positioned just past that part.
        this.list = new ArrayList<ListBean>();
        in.readList(this.list, ListBean.class.getClassLoader());
        this.jump_url = in.readString();
        this.text = in.readString();
    }

    public NobleSettingBean() {
        super();
    }

    protected NobleSettingBean(Parcel in) {
        super(in);
        this.list = new ArrayList<ListBean>();
        // readList appends to the list it is given, so a fresh ArrayList is created first.
        in.readList(this.list, ListBean.class.getClassLoader());
        this.jump_url = in.readString();
        this.text = in.readString();
    }

    public static final Parcelable.Creator<NobleSettingBean> CREATOR = new Parcelable.Creator<NobleSettingBean>() {

        @Override
        public NobleSettingBean createFromParcel(Parcel source) {
            return new NobleSettingBean(source);
        }

        @Override
        public NobleSettingBean[] newArray(int size) {
            return new NobleSettingBean[size];
        }
    };

    /**
     * One setting row. In the sample JSON above, type and status are small integers and jump_url
     * may be an empty string.
     */
    public static class ListBean implements Parcelable {
        /**
         * title : 成为贵族后，资料背景将展示炫酷渐变色
         * desc : 贵族可更换弹幕
         * type : 0
         * status : 1
         * jump_url : promotegift=11_13
         */

        public String title;
        public String desc;
        public int type;
        public int status;
        public String jump_url;

        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
            this.type = in.readInt();
            this.status = in.readInt();
            this.jump_url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order title, desc, type, status, jump_url must match both the Parcel constructor
            // and readFromParcel.
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeInt(this.type);
            dest.writeInt(this.status);
            dest.writeString(this.jump_url);
        }

        /**
         * This overwrites all five fields in place from the parcel's current position, in the same
         * order the constructor uses.
         */
        public void readFromParcel(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
            this.type = in.readInt();
            this.status = in.readInt();
            this.jump_url = in.readString();
        }

        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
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
