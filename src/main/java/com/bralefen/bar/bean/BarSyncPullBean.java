/*
 * Holds the result of a sync pull: an int callfreq, a string key and a message that wraps a
 * PaperBar holding one string. Parcelling nests three levels: BaseBean's part, then callfreq, then
 * msg through writeParcelable, which in turn writes pepper_bar the same way, then key. Each
 * level's Parcel constructor reads its fields back in the same order they were written.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BarSyncPullBean extends BaseBean {
    public int callfreq;
    public MessageBean msg;
    public String key;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.callfreq);
        dest.writeParcelable(this.msg, flags);
        dest.writeString(this.key);
    }

    public BarSyncPullBean() {
    }

    protected BarSyncPullBean(Parcel in) {
        super(in);
        this.callfreq = in.readInt();
        // readParcelable returns null when null was written, so msg, and likewise pepper_bar
        // inside it, may be null after reading.
        this.msg = in.readParcelable(MessageBean.class.getClassLoader());
        this.key = in.readString();
    }

    public static final Creator<BarSyncPullBean> CREATOR = new Creator<BarSyncPullBean>() {
        @Override
        public BarSyncPullBean createFromParcel(Parcel source) {
            return new BarSyncPullBean(source);
        }

        @Override
        public BarSyncPullBean[] newArray(int size) {
            return new BarSyncPullBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its only declared constructor takes a Parcel and reads pepper_bar back with PaperBar's class
     * loader.
     */
    public static final class MessageBean implements Parcelable {
        public PaperBar pepper_bar;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.pepper_bar, flags);
        }

        protected MessageBean(Parcel in) {
            this.pepper_bar = in.readParcelable(PaperBar.class.getClassLoader());
        }

        public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
            @Override
            public MessageBean createFromParcel(Parcel source) {
                return new MessageBean(source);
            }

            @Override
            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * It wraps one string that travels as a single writeString and readString pair.
     */
    public static final class PaperBar implements Parcelable {
        public String ss;

        protected PaperBar(Parcel in) {
            this.ss = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ss);
        }

        public static final Creator<PaperBar> CREATOR = new Creator<PaperBar>() {
            @Override
            public PaperBar createFromParcel(Parcel source) {
                return new PaperBar(source);
            }

            @Override
            public PaperBar[] newArray(int size) {
                return new PaperBar[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
