/*
 * Records one join application using strings only, including the score and status values, and
 * moves it through a Parcel after the BaseBean fields in declaration order. toString prints all
 * twelve fields. Only level_score and expire_time are public; the other fields are package-private
 * and reachable only from this package.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 入会申请记录 bean
 */
public class JoinClubBean extends BaseBean implements Parcelable {
    String id;
    String uid;
    String role;
    String club_id;
    String anchor_uid;
    String status;
    /**
     * Scores are kept as text, so any arithmetic needs parsing first, and nothing here checks that
     * the value is numeric or non-null.
     */
    public String level_score;
    String join_time;
    public String expire_time;
    String create_time;
    String modify_time;
    String target_level_score;

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null prints as 'null' and an empty string
        // as ''.
        return "JoinClubBean{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", role='" + role + '\'' +
                ", club_id='" + club_id + '\'' +
                ", anchor_uid='" + anchor_uid + '\'' +
                ", status='" + status + '\'' +
                ", level_score='" + level_score + '\'' +
                ", join_time='" + join_time + '\'' +
                ", expire_time='" + expire_time + '\'' +
                ", create_time='" + create_time + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", target_level_score='" + target_level_score + '\'' +
                '}';
    }

    public JoinClubBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean data goes first; the twelve strings then follow field declaration order, and
        // the Parcel constructor reads them after super(in) in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.role);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.status);
        dest.writeString(this.level_score);
        dest.writeString(this.join_time);
        dest.writeString(this.expire_time);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeString(this.target_level_score);
    }

    protected JoinClubBean(Parcel in) {
        super(in);
        this.id = in.readString();
        this.uid = in.readString();
        this.role = in.readString();
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.status = in.readString();
        this.level_score = in.readString();
        this.join_time = in.readString();
        this.expire_time = in.readString();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.target_level_score = in.readString();
    }

    public static final Creator<JoinClubBean> CREATOR = new Creator<JoinClubBean>() {
        @Override
        public JoinClubBean createFromParcel(Parcel source) {
            return new JoinClubBean(source);
        }

        @Override
        public JoinClubBean[] newArray(int size) {
            return new JoinClubBean[size];
        }
    };

    /**
     * No field holds a file descriptor, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
