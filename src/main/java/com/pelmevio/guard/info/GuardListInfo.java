/*
 * Holds a guard list response: a total count, a list of ranked ListBean entries and one InfoBean
 * whose guard_status takes the STATUS_ constants at the bottom. Each class moves through a Parcel
 * with a protected constructor that reads fields in exactly the order writeToParcel writes them.
 * Any field that is added or reordered must be changed in both methods, or every value read after
 * it shifts. The nested lists and objects are handled through the CREATOR of each nested type.
 */
package com.pelmevio.guard.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GuardListInfo extends BaseBean {

    /**
     * total is parcelled on its own, so it can differ from list.size(); GuardDataView shows its
     * own guards total instead of a count of list entries.
     */
    public int total;
    public List<ListBean> list;
    public InfoBean info;

    public static class ListBean implements Parcelable {

        public String uid;
        public String nickname;
        public long score;
        public String avatar;

        /**
         * The read order of uid, nickname, score (long) and avatar matches writeToParcel.
         */
        protected ListBean(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            score = in.readLong();
            avatar = in.readString();
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeLong(score);
            dest.writeString(avatar);
        }
    }

    public static class InfoBean implements Parcelable {

        public String uid;
        public String nickname;
        public String avatar;
        public int guard_status;
        public String guard_expire;
        public String protect_content;

        /**
         * guard_status is the only int and sits fourth between strings; reading it at another
         * place would misalign guard_expire and protect_content.
         */
        protected InfoBean(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            guard_status = in.readInt();
            guard_expire = in.readString();
            protect_content = in.readString();
        }

        public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel in) {
                return new InfoBean(in);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeString(avatar);
            dest.writeInt(guard_status);
            dest.writeString(guard_expire);
            dest.writeString(protect_content);
        }
    }

    /**
     * createTypedArrayList pairs with writeTypedList, and readParcelable pairs with
     * writeParcelable, which records the class name that the InfoBean class loader is then used to
     * resolve.
     */
    protected GuardListInfo(Parcel in) {
        total = in.readInt();
        list = in.createTypedArrayList(ListBean.CREATOR);
        info = in.readParcelable(InfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<GuardListInfo> CREATOR = new Parcelable.Creator<GuardListInfo>() {
        @Override
        public GuardListInfo createFromParcel(Parcel in) {
            return new GuardListInfo(in);
        }

        @Override
        public GuardListInfo[] newArray(int size) {
            return new GuardListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeTypedList(list);
        dest.writeParcelable(info, flags);
    }

    /**
     * guard_status values; GuardDataView treats only STATUS_UNGUARD as allowing a new guard.
     */
    public static final int STATUS_UNGUARD = 0;
    public static final int STATUS_GUARDING = 1;
    public static final int STATUS_GUARD_PROTECT = 2;
}
