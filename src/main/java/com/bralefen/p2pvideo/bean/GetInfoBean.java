/*
 * Holds a user's profile data (covers, price, personal details, rates, status and two tag lists)
 * and moves it through an Android Parcel. The BaseBean part is written and read first through
 * super, and then each field follows in a fixed order that writeToParcel and the Parcel
 * constructor share. Any added field must be inserted at the same position in both.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GetInfoBean extends BaseBean {
    public String uid;
    public List<String> covers;
    public String nickname;
    public long price;
    public String city;
    public int age;
    public String sex;
    public String constellation;
    public String profession;
    public String height;
    public String weight;
    public String sig;
    public String hobby;
    public String connect_rate;
    public String nice_rate;
    public int status;
    public List<Tag> tag;
    public List<Tag> choice_tags;

    public GetInfoBean() {
        // covers starts null; writeStringList then writes a null marker, and createStringArrayList
        // gives back null rather than an empty list.
        covers = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeStringList(this.covers);
        dest.writeString(this.nickname);
        // price is a long, so it is written with writeLong and must be read with readLong; reading
        // it as an int would shift every later field.
        dest.writeLong(this.price);
        dest.writeString(this.city);
        dest.writeInt(this.age);
        dest.writeString(this.sex);
        dest.writeString(this.constellation);
        dest.writeString(this.profession);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeString(this.sig);
        dest.writeString(this.hobby);
        dest.writeString(this.connect_rate);
        dest.writeString(this.nice_rate);
        dest.writeInt(this.status);
        // Typed lists store no class names, only each Tag's contents, so the reader needs
        // Tag.CREATOR; a null list round-trips as null.
        dest.writeTypedList(tag);
        dest.writeTypedList(choice_tags);
    }

    protected GetInfoBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.covers = in.createStringArrayList();
        this.nickname = in.readString();
        this.price = in.readLong();
        this.city = in.readString();
        this.age = in.readInt();
        this.sex = in.readString();
        this.constellation = in.readString();
        this.profession = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
        this.sig = in.readString();
        this.hobby = in.readString();
        this.connect_rate = in.readString();
        this.nice_rate = in.readString();
        this.status = in.readInt();
        this.tag = in.createTypedArrayList(Tag.CREATOR);
        this.choice_tags = in.createTypedArrayList(Tag.CREATOR);
    }

    public static final Creator<GetInfoBean> CREATOR = new Creator<GetInfoBean>() {
        public GetInfoBean createFromParcel(Parcel source) {
            return new GetInfoBean(source);
        }

        public GetInfoBean[] newArray(int size) {
            return new GetInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
