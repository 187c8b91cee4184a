/*
 * Describes a slave-side link entry: the guest, author and relay, position data, and PK details
 * such as type, punishment, time limit, topic and award share. Besides getters and setters, it
 * parcels twenty-one values in a fixed order that writeToParcel and the Parcel constructor must
 * share. compareTo orders entries by linkid read as a number, and isNewer tells whether a given
 * linkid is numerically greater than this entry's.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

/**
 * slave link 包含PK信息
 */
public class SlaveLink implements Parcelable, Comparable<SlaveLink> {
    public String linkid;
    public AuchorBean guest;
    public String sn;
    public String position;
    /**
     * New instances start with type 1; the Parcel constructor replaces it with the parceled value.
     */
    public int type = 1;
    public Relay relay;
    public String applyid;
    public AuchorBean author;
    public String linking;
    public String liveid;
    public String inviteid;
    public double x;
    public double y;
    public int ratio;
    public double distance;
    public int watching;
    public int pk_type;
    public String punish;
    public String time_limit;
    public String topic;
    public String award_percent;


    public int getPk_type() {
        return pk_type;
    }

    public void setPk_type(int pk_type) {
        this.pk_type = pk_type;
    }


    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPunish() {
        return punish;
    }

    public void setPunish(String punish) {
        this.punish = punish;
    }

    public String getAward_percent() {
        return award_percent;
    }

    public void setAward_percent(String award_percent) {
        this.award_percent = award_percent;
    }


    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public AuchorBean getGuest() {
        return guest;
    }

    public void setGuest(AuchorBean guest) {
        this.guest = guest;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Relay getRelay() {
        return relay;
    }

    public void setRelay(Relay relay) {
        this.relay = relay;
    }

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    public String getLinking() {
        return linking;
    }

    public void setLinking(String linking) {
        this.linking = linking;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getInviteid() {
        return inviteid;
    }

    public void setInviteid(String inviteid) {
        this.inviteid = inviteid;
    }

    @Override
    public String toString() {
        return "SlaveLink{" +
                "linkid='" + linkid + '\'' +
                ", guest=" + guest +
                ", sn='" + sn + '\'' +
                ", position='" + position + '\'' +
                ", type=" + type +
                ", relay=" + relay +
                ", applyid='" + applyid + '\'' +
                ", author=" + author +
                ", linking='" + linking + '\'' +
                ", liveid='" + liveid + '\'' +
                ", inviteid='" + inviteid + '\'' +
                ", watching='" + watching + '\'' +
                '}';
    }

    public SlaveLink() {
    }

    /**
     * Sets only guest; every other field keeps its default, with type still at 1.
     */
    public SlaveLink(AuchorBean auchorBean) {
        this.guest = auchorBean;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so time_limit, topic, punish and
     * award_percent come before pk_type here, unlike their declaration order.
     */
    protected SlaveLink(Parcel in) {
        this.linkid = in.readString();
        this.guest = in.readParcelable(AuchorBean.class.getClassLoader());
        this.sn = in.readString();
        this.position = in.readString();
        this.type = in.readInt();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.applyid = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.linking = in.readString();
        this.liveid = in.readString();
        this.inviteid = in.readString();
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.ratio = in.readInt();
        this.distance = in.readDouble();
        this.watching = in.readInt();
        this.time_limit = in.readString();
        this.topic = in.readString();
        this.punish = in.readString();
        this.award_percent = in.readString();
        this.pk_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor value for value, since a Parcel carries no field
        // names; one shifted entry makes every later read take the wrong bytes.
        dest.writeString(this.linkid);
        dest.writeParcelable(this.guest, flags);
        dest.writeString(this.sn);
        dest.writeString(this.position);
        dest.writeInt(this.type);
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.applyid);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.linking);
        dest.writeString(this.liveid);
        dest.writeString(this.inviteid);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeInt(this.ratio);
        dest.writeDouble(this.distance);
        dest.writeInt(this.watching);
        dest.writeString(this.time_limit);
        dest.writeString(this.topic);
        dest.writeString(this.punish);
        dest.writeString(this.award_percent);
        dest.writeInt(this.pk_type);
    }

    /**
     * CREATOR is what createTypedArrayList uses to rebuild entries, as LinkBean does for its slave
     * list.
     */
    public static final Creator<SlaveLink> CREATOR = new Creator<SlaveLink>() {
        @Override
        public SlaveLink createFromParcel(Parcel source) {
            return new SlaveLink(source);
        }

        @Override
        public SlaveLink[] newArray(int size) {
            return new SlaveLink[size];
        }
    };

    /**
     * Compares linkid as a long, so "12" sorts after "9" (12 > 9 gives a positive result), where
     * string comparison would put it first. An empty id on the other entry returns 1 and an empty
     * id on this one returns -1, so empty ids sort first; when both are empty, the first check
     * wins and 1 is returned. A non-numeric id is logged and the pair counts as equal.
     */
    @Override
    public int compareTo(@NonNull SlaveLink o) {
        if (TextUtils.isEmpty(o.linkid)) {
            return 1;
        }
        if (TextUtils.isEmpty(linkid)) {
            return -1;
        }
        try {
            long id = Long.valueOf(linkid);
            long olId = Long.valueOf(o.linkid);
            return ((Long)id).compareTo(olId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns true when the given linkid is numerically greater than this entry's. With this id
     * "100", passing "105" gives 100 < 105, which is true, and passing "95" gives false. An empty
     * argument gives false, an empty own id gives true, and a non-numeric id on either side is
     * logged and gives false.
     */
    public boolean isNewer(String linkid) {
        if (TextUtils.isEmpty(linkid)) {
            return false;
        }
        if (TextUtils.isEmpty(this.linkid)) {
            return true;
        }

        try {
            long id = Long.valueOf(this.linkid);
            long olId = Long.valueOf(linkid);
            return id < olId;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }
}
