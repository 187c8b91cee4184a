/*
 * Holds one gift-record row as Parcelable data: the display text, the sender and the time, plus an
 * itemType that separates list rows from the empty placeholder. The fields are written in the
 * order itemType, cxt, sender, time, and the parcel constructor and readFromParcel read them back
 * in that same order. SenderBean does the same with uid, nickname and the noble data. Any field
 * added to a write method must be added at the same position in every read method.
 */
package com.pelmevio.giftrecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.NewNobleBean;

public class GiftRecordItemBean implements Parcelable {
    /**
     * Defaults to TYPE_LIST, so rows built in code are list rows unless changed to TYPE_EMPTY.
     */
    public int itemType = 1;

    public static final int TYPE_LIST = 1;
    public static final int TYPE_EMPTY = 2;

    public String cxt;
    public SenderBean sender;
    public long time;

    public int getItemType(){
        return itemType;
    }

    public static class SenderBean implements Parcelable {
        public String uid;
        public String nickname;
        public NewNobleBean new_noble;

        public SenderBean() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them. Changing one side alone would
         * shift every later field.
         */
        protected SenderBean(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            new_noble = in.readParcelable(NewNobleBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeParcelable(new_noble, flags);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<SenderBean> CREATOR = new Creator<SenderBean>() {
            @Override
            public SenderBean createFromParcel(Parcel in) {
                return new SenderBean(in);
            }

            @Override
            public SenderBean[] newArray(int size) {
                return new SenderBean[size];
            }
        };
    }

    public GiftRecordItemBean(){

    }

    public static final Creator<GiftRecordItemBean> CREATOR = new Creator<GiftRecordItemBean>() {
        @Override
        public GiftRecordItemBean createFromParcel(Parcel in) {
            return new GiftRecordItemBean(in);
        }

        @Override
        public GiftRecordItemBean[] newArray(int size) {
            return new GiftRecordItemBean[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field, and the sender is restored through SenderBean's
     * CREATOR.
     */
    protected GiftRecordItemBean(Parcel in) {
        itemType = in.readInt();
        cxt = in.readString();
        sender = in.readParcelable(SenderBean.class.getClassLoader());
        time = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(cxt);
        dest.writeParcelable(sender,flags);
        dest.writeLong(time);

    }

    /**
     * Refills an existing instance from a parcel, in the same order as the parcel constructor.
     */
    public void readFromParcel(Parcel dest) {
        itemType = dest.readInt();
        cxt = dest.readString();
        sender = dest.readParcelable(SenderBean.class.getClassLoader());
        time = dest.readLong();

    }

}
