/*
 * Parcelable group record with private fields behind getters and setters, and a nested
 * SettingsBean that is itself Parcelable. writeToParcel writes gid, the four strings, three ints,
 * the in flag, apply_time, settings and then applied_today, and the parcel constructor reads them
 * back in that same order. Booleans travel as a byte of 1 or 0. settings is written as a nested
 * Parcelable, which carries its class name, and is read with SettingsBean's class loader.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorGroupBean implements Parcelable {

    /**
     * Accessors for applied_today come before the fields; the field is parcelled last, after
     * settings.
     */
    public boolean isApplied_today() {
        return applied_today;
    }

    public void setApplied_today(boolean applied_today) {
        this.applied_today = applied_today;
    }

    /**
     * Declared first but written and read last; that position in the parcel is what matters, not
     * declaration order.
     */
    private boolean applied_today;
    private long gid;
    private String gname;
    private String owner;
    private String notice;
    private String avatar;
    private int modtime;
    private int version;
    private int total;
    /**
     * Inside the parcel constructor, the Parcel parameter is also named in, so this field must be
     * reached as this.in there.
     */
    private boolean in;
    private int apply_time;
    private SettingsBean settings;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getModtime() {
        return modtime;
    }

    public void setModtime(int modtime) {
        this.modtime = modtime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }

    public int getApply_time() {
        return apply_time;
    }

    public void setApply_time(int apply_time) {
        this.apply_time = apply_time;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public AuthorGroupBean() {

    }

    /**
     * Holds two int settings and parcels them by itself, top then no_distub, so the outer bean can
     * embed it with writeParcelable.
     */
    public static class SettingsBean implements Parcelable {
        private int top;
        private int no_distub;

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getNo_distub() {
            return no_distub;
        }

        public void setNo_distub(int no_distub) {
            this.no_distub = no_distub;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the SettingsBean(Parcel) reads below, or top and no_distub
            // swap.
            dest.writeInt(this.top);
            dest.writeInt(this.no_distub);
        }

        public SettingsBean() {
        }

        protected SettingsBean(Parcel in) {
            this.top = in.readInt();
            this.no_distub = in.readInt();
        }

        public static final Parcelable.Creator<SettingsBean> CREATOR = new Parcelable.Creator<SettingsBean>() {
            @Override
            public SettingsBean createFromParcel(Parcel source) {
                return new SettingsBean(source);
            }

            @Override
            public SettingsBean[] newArray(int size) {
                return new SettingsBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field after gid depends on this order; the parcel constructor reads them in
        // exactly this sequence.
        dest.writeLong(this.gid);
        dest.writeString(this.gname);
        dest.writeString(this.owner);
        dest.writeString(this.notice);
        dest.writeString(this.avatar);
        dest.writeInt(this.modtime);
        dest.writeInt(this.version);
        dest.writeInt(this.total);
        // true becomes byte 1 and false becomes byte 0, and the reader turns any non-zero byte
        // back into true.
        dest.writeByte(this.in ? (byte) 1 : (byte) 0);
        dest.writeInt(this.apply_time);
        // writeParcelable also accepts null and writes a marker for it, so settings may be absent.
        dest.writeParcelable(this.settings, flags);
        dest.writeByte(this.applied_today ? (byte) 1 : (byte) 0);
    }

    protected AuthorGroupBean(Parcel in) {
        this.gid = in.readLong();
        this.gname = in.readString();
        this.owner = in.readString();
        this.notice = in.readString();
        this.avatar = in.readString();
        this.modtime = in.readInt();
        this.version = in.readInt();
        this.total = in.readInt();
        // this.in is the boolean field and the bare in is the Parcel; a non-zero byte gives true.
        this.in = in.readByte() != 0;
        this.apply_time = in.readInt();
        // The SettingsBean class loader lets the nested object be rebuilt through its CREATOR; a
        // null written earlier comes back as null.
        this.settings = in.readParcelable(SettingsBean.class.getClassLoader());
        // Read last to match the write, after the nested settings object.
        this.applied_today = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AuthorGroupBean> CREATOR = new Parcelable.Creator<AuthorGroupBean>() {
        @Override
        public AuthorGroupBean createFromParcel(Parcel source) {
            return new AuthorGroupBean(source);
        }

        @Override
        public AuthorGroupBean[] newArray(int size) {
            return new AuthorGroupBean[size];
        }
    };
}
