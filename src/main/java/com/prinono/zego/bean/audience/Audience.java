/*
 * Describes one viewer as a Parcelable: identity strings, a verified flag with VerifiedBean
 * details, level, exp and rank, distance, medals, a Verify_student record and jointime_micro.
 * writeToParcel and the Parcel constructor walk these in one shared order. verify_student is
 * declared last, yet it is written and read between medal and jointime_micro. Its place in the
 * stream therefore follows the method bodies, not the field declarations.
 */
package com.prinono.zego.bean.audience;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.MedalBean;
import com.bralefen.bean.VerifiedBean;

import java.util.List;

public class Audience implements Parcelable {

    public String uid;
    public String display_uid;
    public String nickname;
    public String avatar;
    public boolean verified;
    public VerifiedBean verifiedinfo;
    public int level;
    public int exp;
    public int rank;
    public String distance;
    /**
     * Starts as null; a null list is parcelled as length -1 and read back as null, not as an empty
     * list.
     */
    public List<MedalBean> medal = null;

    public String jointime_micro;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.display_uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        // writeParcelable stores the class name before the object and accepts null, so a missing
        // verifiedinfo survives the round trip.
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeInt(this.level);
        dest.writeInt(this.exp);
        dest.writeInt(this.rank);
        dest.writeString(this.distance);
        dest.writeTypedList(this.medal);
        dest.writeParcelable(this.verify_student, flags);
        dest.writeString(this.jointime_micro);
    }

    public Audience() {
    }

    protected Audience(Parcel in) {
        this.uid = in.readString();
        this.display_uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.verified = in.readByte() != 0;
        // The class loader of VerifiedBean is passed so the stored class name can be resolved when
        // the parcel is unpacked.
        this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        this.level = in.readInt();
        this.exp = in.readInt();
        this.rank = in.readInt();
        this.distance = in.readString();
        // Medals are rebuilt with MedalBean.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.medal = in.createTypedArrayList(MedalBean.CREATOR);
        this.verify_student = in.readParcelable(Verify_student.class.getClassLoader());
        this.jointime_micro = in.readString();
    }

    public static final Parcelable.Creator<Audience> CREATOR = new Parcelable.Creator<Audience>() {
        @Override
        public Audience createFromParcel(Parcel source) {
            return new Audience(source);
        }

        @Override
        public Audience[] newArray(int size) {
            return new Audience[size];
        }
    };

    public Verify_student verify_student;

}
