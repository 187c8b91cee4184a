/*
 * Result of a PK match request: eight public string fields describing this side and the matched
 * side, a status check, and a readable toString. Parcelling appends the eight strings after the
 * BaseBean state in one fixed order, and the constructor reads them back in that same order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class PKMatchBean extends BaseBean {

    public String status;
    public String author;
    public String liveid;
    public String sn;
    public String match_user;
    public String match_liveid;
    public String match_sn;
    public String inviteid;

    /**
     * The comparison ignores case, so "succ" and "SUCC" both match; any other value, including
     * null status, returns false, since equalsIgnoreCase(null) is false.
     */
    public boolean isMatched() {
        return "succ".equalsIgnoreCase(status);
    }


    @Override
    public String toString() {
        return "PKMatchBean{" + "status='" + status + '\'' + ", author='" + author + '\'' + ", liveid='" + liveid + '\'' + ", sn='" + sn + '\'' + ", match_user='" + match_user + '\'' + ", match_liveid='" + match_liveid + '\'' + ", match_sn='" + match_sn + '\'' + ", inviteid='" + inviteid + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.status);
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        dest.writeString(this.match_user);
        dest.writeString(this.match_liveid);
        dest.writeString(this.match_sn);
        dest.writeString(this.inviteid);
    }

    public PKMatchBean() {
    }

    protected PKMatchBean(Parcel in) {
        super(in);
        this.status = in.readString();
        this.author = in.readString();
        this.liveid = in.readString();
        this.sn = in.readString();
        this.match_user = in.readString();
        this.match_liveid = in.readString();
        this.match_sn = in.readString();
        this.inviteid = in.readString();
    }

    public static final Creator<PKMatchBean> CREATOR = new Creator<PKMatchBean>() {
        @Override
        public PKMatchBean createFromParcel(Parcel source) {
            return new PKMatchBean(source);
        }

        @Override
        public PKMatchBean[] newArray(int size) {
            return new PKMatchBean[size];
        }
    };
}
