/*
 * Parcelable bean for one red packet grab result: sender, feed and other ids, amount, host uid,
 * luck title, icon and colour, a comment and a status code. It extends BaseBean, so the parcel
 * holds the superclass data first, then ten strings, then the status int. The Parcel constructor
 * must read the same fields in the same order that writeToParcel writes them, or every later field
 * shifts.
 */
package com.bralefen.redpacket.request.receiver;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class Receiver extends BaseBean {

    //sender,feedid,dcsn,ts_id,amount,hostuid,luck_title,luck_icon,luck_color,comment

    public String sender;
    public String feedid;
    public String dcsn;
    public String ts_id;
    public String amount;
    public String hostuid;
    public String luck_title;
    public String luck_icon;
    public String luck_color;
    public String comment;
    /**
     * Allowed values of catchReceiver; nothing in this class checks that the field actually holds
     * one of them.
     */
    public static final int none = 0;
    public static final int cant = 1;
    public static final int get = 2;
    public static final int alreadyGet = 3;
    /**
     * Starts at none and is parcelled after the strings, so the status survives being passed
     * between components.
     */
    public int catchReceiver = none;


    public Receiver() {
    }

    protected Receiver(Parcel in) {
        super(in);
        this.sender = in.readString();
        this.feedid = in.readString();
        this.dcsn = in.readString();
        this.ts_id = in.readString();
        this.amount = in.readString();
        this.hostuid = in.readString();
        this.luck_title = in.readString();
        this.luck_icon = in.readString();
        this.luck_color = in.readString();
        this.comment = in.readString();
        this.catchReceiver = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching super(in) in the Parcel constructor; a new field
        // has to be appended at the same position in both methods.
        super.writeToParcel(dest, flags);
        dest.writeString(this.sender);
        dest.writeString(this.feedid);
        dest.writeString(this.dcsn);
        dest.writeString(this.ts_id);
        dest.writeString(this.amount);
        dest.writeString(this.hostuid);
        dest.writeString(this.luck_title);
        dest.writeString(this.luck_icon);
        dest.writeString(this.luck_color);
        dest.writeString(this.comment);
        dest.writeInt(catchReceiver);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel source) {
            return new Receiver(source);
        }

        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };
}
